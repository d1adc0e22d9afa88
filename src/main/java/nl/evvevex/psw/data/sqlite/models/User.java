/*
 * ORMLite row for a player, keyed by `_id`, with a foreign Badge and role and type enums. The type
 * defaults to UNDEFINED and the role to STANDARD.
 */
package nl.evvevex.psw.data.sqlite.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class User {

	public enum Role {
		STANDARD, ADMINISTRATOR, DEMO
	}

	public enum Type {
		UNDEFINED, PSW_FRIEND, FACEBOOK_FRIEND
	}

	@DatabaseField(id = true, columnName = "_id")
	public int id;

	@DatabaseField
	public String avatar;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public Badge badge;

	@DatabaseField
	public String email;

	@DatabaseField
	public String facebook_id;

	@DatabaseField
	public Integer show_badge;

	@DatabaseField
	public String nickname;

	@DatabaseField
	public boolean isSearchResult;

	@DatabaseField
	public Type type = Type.UNDEFINED;

	@DatabaseField
	public Role role = Role.STANDARD;

	public boolean badgeEnabled() {
		// A null show_badge counts as enabled; otherwise only the value 1 enables the badge, so 0
		// or 2 both disable it.
		return show_badge == null || show_badge == 1;
	}

}
