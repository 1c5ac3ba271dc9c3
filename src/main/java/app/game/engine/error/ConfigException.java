/*
 * The message is built from group and code: e.g. group 3 and code 7 give "E3.7", or "E3.7: bad
 * size" with a detail.
 */
package app.game.engine.error;

/**
 * A setup or data error, told apart by a group (the area that failed) and a code within it.
 * Unchecked, so constructors and methods throw it without declaring it.
 */
public class ConfigException extends RuntimeException {
	public ConfigException(int group, int code) {
		this(group, code, null);
	}

	public ConfigException(int group, int code, String detail) {
		super(detail == null ? "E" + group + "." + code : "E" + group + "." + code + ": " + detail);
	}
}
