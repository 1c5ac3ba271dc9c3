package app.billing;

import mobi.nullkm.mixedpuzzles.R;

import game.menu.item.MenuItem;

/** Настроечные константы приложения */
public interface AppConfig
{
	/** Настройки шрифтов: путь, стиль, флаг и (если заданы) максимальные размеры */
	Object[][] fontSettings =
	{
		{"Fonts/rb", 1, true, 1024, 512}
		, {"Fonts/font_time", 0, false}
	};
	
	/** {@linkplain MenuItem.Style Стиль меню} для пунктов меню */
	MenuItem.Style buttonStyleNormal = new MenuItem.Style(0xD0202020, 0xFF808080, R.drawable.btn232, 0);
	/** {@linkplain MenuItem.Style Стиль меню} для пунктов меню */
	MenuItem.Style buttonStyleAccent = new MenuItem.Style(0xD0401010, 0xFFD91010, R.drawable.btn232, 0);
	/** {@linkplain MenuItem.Style Стиль меню} для пунктов меню */
	MenuItem.Style buttonStyleWarning = new MenuItem.Style(0xD0201000, 0xFFFF6600, R.drawable.btn232, 0);
	
	/** Имена эффектов анимации, парами */
	String[][] effectNames =
	{
		{"default", "default"}
		, {"outPixPos", "brightWave"}
		, {"line", "line"}
		, {"default", "pixelize"}
	};
	
	/** Имена файлов фоновой музыки */
	String[] musicFiles = {"menu.ogg", "game.ogg"};
	
	/** Звуковые ресурсы */
	int[] soundResources =
	{
		R.raw.back		// *= 0
		, R.raw.error	// *= 1
		, R.raw.pzl_good// *= 2
		, R.raw.fr_tab	// *= 3
		, R.raw.hint	// *= 4
		, R.raw.notavail// *= 5
		, R.raw.push	// *= 6
		, R.raw.snap_wav// *= 7
		, R.raw.win		// *= 8
		, R.raw.fr_free	// *= 9
		, R.raw.to_tab	// *=10
		, R.raw.to_pan	// *=11
		, R.raw.full_view// *=12
		, R.raw.fr_pan	// *=13
		, R.raw.lock	// *=14
		, R.raw.forw	// *=15
		, R.raw.to_free	// *=16
		, R.raw.bank	// *=17
		, R.raw.pack_ok	// *=18
		, R.raw.add_ex	// *=19
		, R.raw.pzl_cng	// *=20
		, R.raw.hints	// *=21
		, R.raw.hint_nr	// *=22
		, R.raw.warn	// *=23
	};
}
