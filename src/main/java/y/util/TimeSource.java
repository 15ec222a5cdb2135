/*
 * Supplies the current wall-clock time in milliseconds to classes in this package.
 */
package y.util;

class TimeSource
{
	static long getStartTime()
	{
		return System.currentTimeMillis();
	}

	static long getElapsed()
	{
		return System.currentTimeMillis();
	}
}
