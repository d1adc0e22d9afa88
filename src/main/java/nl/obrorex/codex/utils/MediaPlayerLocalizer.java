/*
 * Turns media player error codes into localized text and can show that text in an OK dialog.
 * getErrorText(context, what) picks a message for the main code, and getErrorExtraText adds an
 * optional detail for the extra code. The three-argument getErrorText joins them under a heading,
 * and showErrorText passes the result to a DialogTask.
 */
package nl.obrorex.codex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import bolts.Task;

import nl.obrorex.codex.R;
import nl.obrorex.codex.views.dialogs.DialogTask;

public class MediaPlayerLocalizer {
	/**
	 * Returns null for the unknown extra code and for any code not listed, which tells callers to
	 * add no detail line.
	 */
	@Nullable
	public static String getErrorExtraText(Context context, int extra) {
		switch (extra) {
			case Extra.UNKNOWN:
				return null;

			case Extra.VIDEO_RENDERING_START:
				return context.getString(R.string.error_media_player_extra_rendering_start);

			case Extra.VIDEO_TRACK_LAGGING:
				return context.getString(R.string.error_media_player_extra_video_track_lagging);

			case Extra.BUFFERING_START:
				return context.getString(R.string.error_media_player_extra_buffering_start);

			case Extra.BUFFERING_END:
				return context.getString(R.string.error_media_player_extra_buffering_end);

			case Extra.BAD_INTERLEAVING:
				return context.getString(R.string.error_media_player_extra_bad_interleaving);

			case Extra.NOT_SEEKABLE:
				return context.getString(R.string.error_media_player_extra_not_seekable);

			case Extra.METADATA_UPDATE:
				return context.getString(R.string.error_media_player_extra_metadata_update);

			case Extra.UNSUPPORTED_SUBTITLE:
				return context.getString(R.string.error_media_player_extra_unsupported_subtitle);

			case Extra.SUBTITLE_TIMED_OUT:
				return context.getString(R.string.error_media_player_extra_subtitle_timed_out);
		}

		return null;
	}

	/**
	 * Always returns a message: codes that are not matched, including 1, fall through to the
	 * generic unknown text.
	 */
	public static String getErrorText(Context context, int what) {
		String errorText;

		switch (what) {
			case Error.SERVER_DIED:
				errorText = context.getString(R.string.error_media_player_server_died);
				break;

			case Error.NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				errorText = context.getString(R.string.error_media_player_not_valid_for_progressive_playback);
				break;

			case Error.TIMED_OUT:
				errorText = context.getString(R.string.error_media_player_timed_out);
				break;

			case Error.IO:
				errorText = context.getString(R.string.error_media_player_io);
				break;

			case Error.MALFORMED:
				errorText = context.getString(R.string.error_media_player_malformed);
				break;

			case Error.UNSUPPORTED:
				errorText = context.getString(R.string.error_media_player_unsupported);
				break;

			case Error.UNKNOWN:
			default:
				errorText = context.getString(R.string.error_media_player_unknown);
				break;
		}

		return errorText;
	}

	/**
	 * For what 100 and extra 701, the result is the heading, a colon and a newline, then the
	 * server-died text, then a newline and the buffering-start text in parentheses. With extra 1,
	 * the parenthesized line is left out.
	 */
	public static String getErrorText(Context context, int what, int extra) {
		String errorText = getErrorText(context, what);
		String errorExtraText = getErrorExtraText(context, extra);

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(context.getString(R.string.error_media_player));
		stringBuilder.append(":\n");
		stringBuilder.append(errorText);

		if (errorExtraText != null) {
			stringBuilder.append("\n(");
			stringBuilder.append(errorExtraText);
			stringBuilder.append(")");
		}

		return stringBuilder.toString();
	}

	/**
	 * Returns the Task from DialogTask's show() for a dialog with the error title, the joined text
	 * and a single OK button.
	 */
	public static Task<DialogInterface> showErrorText(Context context, int what, int extra) {
		String errorText = getErrorText(context, what, extra);

		return DialogTask.builder(context)
				.setTitle(R.string.error_title)
				.setMessage(errorText)
				.setPositiveButton(R.string.button_ok)
				.show();
	}

	/**
	 * Codes for the what argument, compared by value in getErrorText, where negative codes get
	 * their own cases like the positive ones.
	 */
	private static class Error {
		public static final int UNKNOWN = 1;
		public static final int SERVER_DIED = 100;
		public static final int NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
		public static final int TIMED_OUT = -110;
		public static final int IO = -1004;
		public static final int MALFORMED = -1007;
		public static final int UNSUPPORTED = -1010;
	}

	/**
	 * Codes for the extra argument; UNKNOWN shares the value 1 with Error.UNKNOWN, but each switch
	 * only reads its own set.
	 */
	private static class Extra {
		public static final int UNKNOWN = 1;
		public static final int VIDEO_RENDERING_START = 3;
		public static final int VIDEO_TRACK_LAGGING = 700;
		public static final int BUFFERING_START = 701;
		public static final int BUFFERING_END = 702;
		public static final int BAD_INTERLEAVING = 800;
		public static final int NOT_SEEKABLE = 801;
		public static final int METADATA_UPDATE = 802;
		public static final int UNSUPPORTED_SUBTITLE = 901;
		public static final int SUBTITLE_TIMED_OUT = 902;
	}
}
