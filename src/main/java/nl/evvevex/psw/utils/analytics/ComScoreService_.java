/*
 * Builds a ComScoreService without injection. getInstance_ and rebind store the context, then
 * init_ sets the library service and mRootContext before calling onAfterInject, which reads that
 * context.
 */
package nl.evvevex.psw.utils.analytics;

import android.content.Context;

public final class ComScoreService_
	extends ComScoreService
{
	private Context context_;

	private ComScoreService_(Context context)
	{
		context_ = context;
		init_();
	}

	public static ComScoreService_ getInstance_(Context context)
	{
		return new ComScoreService_(context);
	}

	private void init_()
	{
		mService = nl.obrorex.comscore.services.ComScoreService_.getInstance_(context_);
		mRootContext = context_;
		onAfterInject();
	}

	public void rebind(Context context)
	{
		context_ = context;
		init_();
	}
}
