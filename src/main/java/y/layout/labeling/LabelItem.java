package y.layout.labeling;

import y.base.YList;
import y.layout.LayoutGraph;

/**
 * @exclude
 * Base class for EdgeLabelItem and NodeLabelItem.
 * @see EdgeLabelItem
 * @see NodeLabelItem
 */
 abstract class LabelItem
  {
      public static final int DEFAULT_MODE = 0;
      public static final int DEFAULT_KIND = 0;
      /**
       * Null until createCandidates runs. SALabeling creates one conflict graph node per entry.
       */
      protected YList candidates;
      protected int mode;
      private boolean useModel;
      private int id;

      /**
       * @param id The id to set
       */
      public LabelItem(int id)
      {
        this.id = id;
        // By default createCandidates asks the label model for all its candidates, not just the
        // current position.
        this.useModel = false;
      }



     /**
     * @return Returns the id.
     */
     public int getId() {
       return id;
     }

      /**
       * Provides access to the candidates list
       * @return the candidates for that label
       */
      public YList getCandidates()
        {
          return candidates;
        }

    /**
     * @return Returns the use model.
     */
    public boolean isUseModel() {
      return useModel;
    }

    /**
     * @param useModel The use model to set.
     */
    public void setUseModel(boolean useModel) {
      this.useModel = useModel;
    }

     public abstract void createCandidates(LayoutGraph layoutGraph);
     public abstract void resetParameter();

  }
