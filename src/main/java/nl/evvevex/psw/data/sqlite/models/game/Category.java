/*
 * ORMLite row for a question category whose theme string picks the UI styling. getTheme maps the
 * string to a style resource and getThemeColor maps it to a parsed ARGB colour. Both methods use
 * the same six names and fall back to purple.
 */
package nl.evvevex.psw.data.sqlite.models.game;

import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.evvevex.psw.R;

@DatabaseTable
public class Category {


	@DatabaseField(id = true, columnName = "_id")
	public int id;


	@DatabaseField
	public String name;


	@DatabaseField
	public String image;


	@DatabaseField
	public String theme;


	/**
	 * Matching is exact and case-sensitive, so a null theme, "orange" or any unlisted name gets
	 * the purple style. Putting the constant first in each equals call keeps a null theme from
	 * throwing.
	 */
	public int getTheme() {

		int stylePurple = R.style.Psw_Material_Purple;

		if("ORANGE".equals(theme))
		{
			return R.style.Psw_Material_Orange;
		}
		else if("GREEN".equals(theme))
		{
			return R.style.Psw_Material_Green;
		}
		else if("PURPLE".equals(theme))
		{
			return stylePurple;
		}
		else if("BLUE".equals(theme))
		{
			return R.style.Psw_Material_Blue;
		}
		else if("RED".equals(theme))
		{
			return R.style.Psw_Material_Red;
		}
		else if("TURQUOISE".equals(theme))
		{
			return R.style.Psw_Material_Turquoise;
		}

		return stylePurple;

	}


	/**
	 * Mirrors getTheme with the same names and purple fallback. All six colours are parsed on
	 * every call, even though only one is returned.
	 */
	public int getThemeColor() {

		int colorOrange = Color.parseColor("#E19034");
		int colorGreen = Color.parseColor("#27651C");
		int colorPurple = Color.parseColor("#8A68B5");
		int colorBlue = Color.parseColor("#25528B");
		int colorRed = Color.parseColor("#C82819");
		int colorTurquoise = Color.parseColor("#09A097");

		if("ORANGE".equals(theme))
		{
			return colorOrange;
		}
		else if("GREEN".equals(theme))
		{
			return colorGreen;
		}
		else if("PURPLE".equals(theme))
		{
			return colorPurple;
		}
		else if("BLUE".equals(theme))
		{
			return colorBlue;
		}
		else if("RED".equals(theme))
		{
			return colorRed;
		}
		else if("TURQUOISE".equals(theme))
		{
			return colorTurquoise;
		}

		return colorPurple;
	}
}
