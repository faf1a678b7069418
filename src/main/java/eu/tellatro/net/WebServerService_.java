/*
 * Lazily creates one process-wide WebServerService, keeping the application context rather than
 * the caller's, and on first use sets app and context before calling init(), so the client exists
 * before any call(). The view-change notifier is cleared during construction and then restored.
 */
package eu.tellatro.net;

import android.content.Context;

import eu.tellatro.core.CoreApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebServerService_
	extends WebServerService
{

	private Context context_;
	private Object rootFragment_;

	private static WebServerService_ instance_;

	private WebServerService_(Context context_) {
		this.context_ = context_;
	}

	private WebServerService_(Context context_, Object rootFragment_) {
		this.context_ = context_;
		this.rootFragment_ = rootFragment_;
	}

	public static WebServerService_ getInstance_(Context context_) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
			instance_ = new WebServerService_(context_.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier_);
		}
		return instance_;
	}

	private void init_() {
		app = CoreApplication_.getInstance();
		context = context_;
		init();
	}

}
