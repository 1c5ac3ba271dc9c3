/*
 * Keeps the chosen language and builds contexts whose resources resolve in it. The constructor
 * ignores its activity argument.
 */
package app.engine.core.services;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.engine.BaseActivity;

/**
 * Holds the language chosen in the game and gives contexts that use it. A null language means the
 * device language.
 */
public class AdHelper {
	public Language language;

	public AdHelper(BaseActivity activity) {
	}

	/**
	 * @return ctx itself when lang is null, otherwise a context whose resources use lang.code
	 */
	public Context wrapContext(Context ctx, Language lang) {
		if (lang == null)
			return ctx;
		// Copies the current configuration so only the locale changes. createConfigurationContext
		// returns a new context and leaves ctx as it was.
		final Configuration cfg = new Configuration(ctx.getResources().getConfiguration());
		cfg.setLocale(new Locale(lang.code));
		return ctx.createConfigurationContext(cfg);
	}

	/**
	 * A language, by its ISO 639 code.
	 */
	public static class Language {
		public final String code;

		public Language(String code) {
			this.code = code;
		}
	}
}
