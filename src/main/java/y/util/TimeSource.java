package y.util;

class TimeSource
{
	static long getStartTime()
	{
		return 0;
	}

	static long getElapsed()
	{
		return 0;
	}
}
