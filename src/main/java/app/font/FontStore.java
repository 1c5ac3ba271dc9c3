/*
 * Plain static holders with no logic of their own. Every reader sees whatever value was last
 * assigned, so reading any field before the surface is created gives null.
 */
package app.font;

/**
 * The engine's common texts (dialog captions and messages), read from the string resources in the
 * current language by GLView when the surface is created. Despite the name it holds only
 * strings. They stay null until then.
 */
public final class FontStore {
	public static String ageTitle, ageMsg;
	public static String loading;
	/** the waiting message */
	public static String waiting;
	public static String confirmLangTitle, confirmLangMsg;
	public static String noInetTitle, noInetMsg1, noInetMsg2;
	public static String open;
	public static String cancel, ok, yes, no, later;
	public static String toMarketTitle, toMarketMsg1, toMarketMsg2;
	/** "update", the title of the update dialog */
	public static String update;
	public static String exitConfirm;
}
