/*
 * Builds the language chooser. open() fills codes with "" for the device language, then adds every
 * asset locale whose settings_language string differs from the root-locale one, and shows them as
 * rows 3 + i of dialog 117. confirm(n) reads codes[n], so it depends on the list built by the last
 * open(). load and save read and write the code under pref "lang" through AppState.
 */
package app.engine.core.services;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Locale;

import app.billing.AppConfig;
import app.billing.AppState;
import app.billing.GuiIds;
import app.font.FontStore;
import app.game.PuzzleGame;
import game.menu.item.MenuBuilder;
import mobi.nullkm.mixedpuzzles.R;
import mobi.teldebex.gamelib.GLView;

/**
 * The language chooser of the settings dialog. open() lists the languages the game has strings
 * for (dialog 117, row 3 + n for language n); a picked row asks for confirmation (dialog 115),
 * whose yes stores the language and restarts the game. The stored language is given to AdHelper
 * at start-up. An empty code means the device language.
 */
public class LanguageLinks {

    public final ArrayList<String> codes = new ArrayList<String>();

    /**
     * Sets the stored language (prefs "lang") on the helper.
     */
    public void load(AdHelper helper) {
        // An empty or absent code leaves language null, so AdHelper keeps the device language.
        String code = AppState.prefs.getString("lang", "");
        helper.language = code.length() == 0 ? null : new AdHelper.Language(code);
    }

    public void save(String code) {
        AppState.prefsEditor.putString("lang", code).commit();
    }

    /**
     * Lists the device language and every language whose strings differ from the default ones.
     */
    public void open(Activity activity) {
        // Cleared first, so indices always match the rows of the dialog being built.
        codes.clear();
        codes.add("");
        Configuration base = activity.getResources().getConfiguration();
        // The baseline is the text in the root locale, i.e. the default resources.
        String defaultText = stringIn(activity, base, Locale.ROOT);
        for (String tag : activity.getAssets().getLocales()) {
            // Only the language part is kept, so "pt-BR" and "pt-PT" both give "pt" and only the
            // first one is tested.
            String code = Locale.forLanguageTag(tag).getLanguage();
            if (code.length() == 0 || codes.contains(code))
                continue;
            // A locale whose text equals the default has no translation of its own and is not
            // listed.
            if (!stringIn(activity, base, new Locale(code)).equals(defaultText))
                codes.add(code);
        }
        MenuBuilder list = new MenuBuilder(117);
        list.setText(GuiIds.settingsLanguage, 11f, -256);
        list.addSeparator(2, -3112960);
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            list.addRow(3 + i, 0x010101, 0, 0.8f, 0.07f);
            // Each language is named in itself; the empty code is named in the device's default
            // locale.
            Locale locale = code.length() == 0 ? Locale.getDefault() : new Locale(code);
            list.getItem(3 + i).setText(locale.getDisplayLanguage(locale), -986896, -8355712);
        }
        list.setFont(FontStore.cancel);
        list.style = AppConfig.buttonStyleNormal;
        ((PuzzleGame) GLView.activeScreen).dialogStack.addItem(list);
    }

    /**
     * The confirmation for language n of the list; its data is the language code.
     */
    public MenuBuilder confirm(int n) {
        MenuBuilder dialog = new MenuBuilder(115);
        dialog.setTitleStyled(FontStore.confirmLangTitle, -256, 2, -8355712);
        dialog.setText(FontStore.confirmLangMsg, 6f, -1);
        dialog.setFont(FontStore.yes);
        dialog.setSubFont(FontStore.no);
        dialog.style = AppConfig.buttonStyleAccent;
        // codes must still hold the list from the last open(); an n outside it throws
        // IndexOutOfBoundsException.
        dialog.data = codes.get(n);
        return dialog;
    }

    public static String stringIn(Context context, Configuration base, Locale locale) {
        // A copy of base with only the locale changed; base itself is not modified.
        Configuration cfg = new Configuration(base);
        cfg.setLocale(locale);
        return context.createConfigurationContext(cfg).getString(R.string.settings_language);
    }
}
