/*
 * ORMLite row that adapts a logged-in user to the codex session interface. It stores either an
 * email with a hashed password or a Facebook token, each under loginUser and loginSecret. It
 * reports itself as always open, never expired and without an expiration date.
 */
package nl.evvevex.psw.data.sqlite.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Session extends BaseDaoEnabled<Session, Integer> implements nl.obrorex.codex.security.session.Session {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String loginUser;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User user;

	@DatabaseField
	private String loginSecret;

	@Override
	public String getId() {
		// Returns the owning user's id, not this row's generated id, so the user must be set or
		// this throws a NullPointerException.
		return Integer.toString(user.id);
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public boolean isExpired() {
		return false;
	}

	@Override
	public Date getExpirationDate() {
		return null;
	}

	@Override
	public <T> T getOwner(Class<T> ownerType) {
		// Hands out the user only when the requested type is User or a supertype such as Object;
		// any other type gets null.
		return ownerType.isAssignableFrom(User.class) ? (T) user : null;
	}

	// Default constructor for ORMLite
	public Session() {
	}

	public Session(User user, String email, String hashedPassword) {
		this.user = user;
		this.loginUser = email;
		this.loginSecret = hashedPassword;
	}

	/**
	 * Facebook logins keep an empty loginUser and store the token as the secret.
	 */
	public Session(User user, String facebookToken) {
		loginUser = "";
		this.user = user;
		this.loginSecret = facebookToken;
	}

	public String getLoginUser() {
		return loginUser;
	}

	public String getLoginSecret() {
		return loginSecret;
	}
}
