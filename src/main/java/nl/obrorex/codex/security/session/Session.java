/*
 * Exposes a session's identifier, expiration date, expired and open status, and its owner as a
 * requested type.
 */
package nl.obrorex.codex.security.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

public interface Session
{
	String getId();

	Date getExpirationDate();
	boolean isExpired();
	boolean isOpen();

	@Nullable
	<T> T getOwner(@NonNull Class<T> ownerType);
}
