package net.garsatix.myappfinder.b;

/**
 * Job priorities. TagSyncTask passes MID to its base constructor.
 */
public class Priority {

	public static int LOW = 0;
	public static int MID = 500;
	public static int HIGH = 1000;

}
