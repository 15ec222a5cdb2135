/*
 * Parses a command-line array into an option map and one main argument. What an option means
 * depends on what was registered beforehand: addArgument makes an option take a value, and other
 * dash words become boolean flags. The getters then read the map and treat an entry of the wrong
 * type as false or an empty string.
 */
package y.util;

import java.util.HashMap;
import java.util.Map;

/**
 This class is used to store all command line arguments
 */

public class CommandLineArguments
{
  private static final Object sentinel = new Object();
  private Map options = new HashMap();
  private String mainArgument;

  public void initFromArguments(String[] s) {
    mainArgument = "";
    for (int i = 0; i < s.length; ++i) {
      String arg = s[i];

      if (arg.charAt(0) == '-') {
        String key = arg.substring(1);
        Object mark = options.get(key);
        // Only an option registered earlier with a String value consumes the next word. Unknown
        // options, and those added via addOption, become TRUE.
        if (!(mark instanceof String)) {
          options.put(key, Boolean.TRUE);
        } else {
          // get the next entry
          if (++i < s.length) {
            arg = s[i];
            // A following dash word is a new option, so i is stepped back for the loop to reread
            // it, and the value is left empty.
            if (arg.charAt(0) == '-') {
              // another option follows: set argument to ""
              i = i - 1;
              options.put(key, "");
            } else {
              // this is the option's argument
              options.put(key, arg);
            }
          }
        }
      } else {
        // Each non-option word overwrites the last, so the last one wins. With o registered,
        // {"-o","f","-v","in"} gives o=f, v=TRUE and main argument in.
        mainArgument = arg;
      }
    }
  }
  public Map getOptionMap() {
    return options;
  }
  public void addOption(String option)  {
    options.put(option, Boolean.FALSE);
  }

  public String getMainArgument()
  {
    return mainArgument;
  }
  public void setMainArgument(String arg)
  {
    mainArgument = arg;
  }

  public void addArgument(String option, String arg)
  {
    options.put(option, arg);
  }
  public boolean isOptionSet(String option)
  {
    Object mark = options.get(option);
    return mark instanceof Boolean ? ((Boolean)mark).booleanValue() : false;
  }

  public String getArgument(String option)
  {
    Object mark = options.get(option);
    return mark instanceof String ? (String)mark : "";
  }

}
