package net.garsatix.myappfinder.job;

/**
 * TagSyncTask passes RETRY_DELAY_MS to its base constructor, where it is the job's priority.
 */
public class RetryDelays {

	public static int NONE = 0;
	public static int RETRY_DELAY_MS = 500;
	public static int MAX_RETRY_DELAY_MS = 1000;

}
