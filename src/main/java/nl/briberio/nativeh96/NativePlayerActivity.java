/*
 * Runs full-screen playback of one item (live channel, radio, movie, series episode, catch-up or
 * local recording) on an ExoPlayer, with its own controls, a now/next programme row, subtitle and
 * audio track choice, recording and a next-episode panel. onCreate reads the item and queue from
 * the intent, builds the views, then prepare starts an attempt: it raises playbackGeneration,
 * creates a fresh playbackSessionId, and for anything but a recording first calls
 * api.ensureSession, whose answer comes back through static handlers such as queuePrepareResult,
 * which calls prepareMedia. Every asynchronous answer carries a generation, session id or serial
 * and is dropped once isPlaybackAttemptActive or the serial check fails. One main-looper Handler,
 * heartbeat, drives most timers. stopPlayback ends an attempt by saving progress, reporting stop
 * and releasing the player, and the static accessors near the end give the listener and callback
 * classes reach into private state.
 */
package nl.briberio.nativeh96;

import B0.CaptionStyleCompat;
import B0.PlayerView;

import D.HlsManifest;

import J.h0_2;

import N.h_2;

import R.k_2;
import R.m_2;
import R.s_2;

import X.BasePlayer;

import m0.e_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.SubtitleView;

import com.google.common.collect.ImmutableList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

import s.C_2;
import s.Format;
import s.PlaybackException;
import s.Timeline;
import s.TrackGroup;
import s.TrackSelectionOverride;
import s.x_2;

import u.CueGroup;

import v.Util;
import v.a_2;

import z.ExoPlayerImpl;

public final class NativePlayerActivity extends Activity
{

	private static final String TAG = "EVTNativePlayer";
	/**
	 * Cap of 1,000,000,000 bytes for the live pause buffer; liveTimeshiftTargetBytes never returns
	 * more, so its int cast cannot overflow.
	 */
	private static final long LIVE_TIMESHIFT_MAX_BYTES = 1000L * 1000L * 1000L;
	private final NativeApi api = new NativeApi();
	private NativeLocalization localization = new NativeLocalization("");
	private NativeDatabase database;
	private NativeItem item;
	private ExoPlayer player;
	private PlayerView playerView;
	private LinearLayout controls;
	private ImageButton playPauseButton, muteButton, audioTrackButton, subtitleButton;
	private TextView currentTime, totalTime, message;
	private SeekBar timeline;
	/**
	 * Token sent with stream URLs, subtitle, EPG and playback calls. It is not passed through safe
	 * in onCreate and can be null, which sendPlayback and stopPlaybackSession check; it is later
	 * replaced by a refreshed session token or by api.currentToken when that is not empty.
	 */
	private String token = "";
	/**
	 * userSeeking keeps updateControls from moving the bar and hides the post-play panel;
	 * trackingTimelineTouch marks a drag in progress so onProgressChanged only updates the label;
	 * stopped is set by stopPlayback and cleared again by prepare.
	 */
	private boolean trackingTimelineTouch, userSeeking, stopped, muted;
	private boolean initialPositionApplied;
	/**
	 * Main-looper Handler shared by the progress, heartbeat, controls fade, seek timeout, subtitle
	 * render and subtitle retry timers, so all of them run on the UI thread and may touch views
	 * and the player directly.
	 */
	private final Handler heartbeat = new Handler(Looper.getMainLooper());
	/**
	 * Queue filter passed to database.items, with a limit of 5000, whenever no visible queue came
	 * with the intent; step and nextSeriesItem both use it.
	 */
	private String queueKind = "", queueCountry = "", queueGroup = "";
	private ArrayList<NativeItem> visibleQueue = new ArrayList<>();
	/**
	 * Extension of the current stream request. Values starting with abr, or remux, audiofix, mkv,
	 * avi, wmv and flv make usesServerRemux true, which in turn makes usesHls true.
	 */
	private String streamExtension = "";
	private boolean qualityOfferShown;
	private String liveQuality = "auto";
	/**
	 * Stall records of the current attempt, filled through getBufferingTimes and cleared by
	 * prepare.
	 */
	private ArrayList<Long> qualityStalls = new ArrayList<>();
	/**
	 * Per-attempt retry counters, all reset to 0 by prepare and read or written by the listener
	 * through the static accessors.
	 */
	private int remuxRetryCount, transientRetryCount, liveEndedRetryCount;
	/**
	 * Attempt counter raised by prepare and stopPlayback; every deferred callback carries the
	 * value it saw and is ignored once this has moved on.
	 */
	private int playbackGeneration;
	/**
	 * Source time in ms at which a server-remuxed movie or episode starts. sourcePosition and
	 * sourceDuration add it so the UI and saved progress use whole-source time, and seeks subtract
	 * it again.
	 */
	private long mediaTimeOffset;
	private boolean playbackStarted;
	private boolean livePauseWasUsed;
	/**
	 * programmeRefreshRequestedAt throttles reloading of now/next data to once per 10 s in
	 * updateNowProgrammeProgress.
	 */
	private long playbackStateChangedAt, programmeRefreshRequestedAt;
	/**
	 * Raised per EPG request so onNowNextFetched can drop answers that arrive after a newer
	 * request.
	 */
	private int programmeRequestSerial;
	/**
	 * Random id of the current attempt, sent with the stream URL and every playback report;
	 * emptied by stopPlayback so isPlaybackAttemptActive fails for all older callbacks.
	 */
	private String playbackSessionId = "";
	private String subtitleLanguage = "";
	/**
	 * Local player target of a pending timeline seek in ms, or -1 when there is none.
	 */
	private long pendingTimelineSeekMs = -1;
	/**
	 * Fires 2500 ms after the last commitTimelineSeek and clears the seek state, so the bar
	 * follows the player again even when nothing else clears it earlier.
	 */
	private final Runnable timelineSeekTimeout = () ->
		{
			pendingTimelineSeekMs = -1;
			userSeeking = false;
			updateControls();
		};
	private final List<AudioChoice> audioChoices = new ArrayList<>();
	private final List<SubtitleChoice> subtitleChoices = new ArrayList<>();
	private String activeSubtitleTrackId = "";
	private String activeSubtitleUrl = "";
	private String activeSubtitleLanguage = "";
	private String activeSubtitleLabel = "";
	private boolean subtitleManuallyDisabled;
	/**
	 * Raised on every subtitle list or selection request and on clearing; answers and retry timers
	 * holding an older value do nothing.
	 */
	private int subtitleRequestSerial;
	/**
	 * Single background thread for downloading subtitle files, so loads run one at a time off the
	 * UI thread; shut down in onDestroy.
	 */
	private final ExecutorService subtitleFiles = Executors.newSingleThreadExecutor();
	private Future<?> subtitleFileTask;
	/**
	 * Raised by cancelSubtitleFile; a finished load is applied only while it still holds the
	 * current value.
	 */
	private int subtitleFileSerial;
	private ExternalSubtitles externalSubtitles;
	private SubtitleView externalSubtitleView;
	/**
	 * Every 200 ms draws the cues for sourcePosition, which includes mediaTimeOffset, so cue times
	 * are matched in whole-source time. Bottom padding rises to 25% of the height while the
	 * controls show, else 8%. The loop ends once stopped, or when cancelSubtitleFile clears
	 * externalSubtitles and removes the callback.
	 */
	private final Runnable subtitleRenderTask = new Runnable() {
			@Override
			public void run()
			{
				if (stopped || externalSubtitles == null) return;
				externalSubtitleView.setCues(player == null ? Collections.emptyList() : externalSubtitles.cuesAt(sourcePosition()));
				externalSubtitleView.setBottomPaddingFraction(controls != null && controls.getVisibility() == View.VISIBLE ? 0.25f : 0.08f);
				heartbeat.postDelayed(this, 200);
			}
		};
	/**
	 * Load control of the current player, created anew in every prepareMedia and nulled on
	 * release; non-null is what isTimeshiftEnabled reports.
	 */
	private LivePauseLoadControl loadControl;
	private LinearLayout nowNextRow, progressRow, nowChannelBadges;
	private ImageView nowChannelLogo, loadingLogo, postPlayArtwork;
	private TextView nowChannelName, nowProgrammeTitle, nowProgrammeTime, nextProgrammeTitle, nextProgrammeTime, postPlayTitle, postPlayCountdown;
	private ProgressBar nowProgrammeProgress;
	private Button postPlayButton;
	private LinearLayout postPlayPanel;
	private NativeImageLoader imageLoader;
	private NativeItem postPlayNext;
	private boolean postPlayDismissed;
	/**
	 * Defaults until onPostPlayFetched replaces them: the panel shows in the last 25 s and the
	 * countdown in the last 15 s.
	 */
	private int postPlayShowSeconds = 25, postPlayCountdownSeconds = 15;
	/**
	 * Epoch seconds of the current EPG programme; both 0 means no programme and stops the
	 * programme progress updates.
	 */
	private long currentProgrammeStart, currentProgrammeEnd;
	private ImageButton recordButton;
	private NativeRecordingStore recordings;
	private final Runnable controlsTimeout = () ->
		{
			fadeOutControls();
		};
	/**
	 * Refreshes the controls twice a second; started by buildView and onRestart, removed by
	 * stopPlayback.
	 */
	private final Runnable progressTask = new Runnable() {
			@Override
			public void run()
			{
				updateControls();
				heartbeat.postDelayed(this, 500);
			}
		};
	/**
	 * Sends a heartbeat every 20 s; first posted by queuePrepareResult, and sendPlayback itself
	 * sends nothing for recordings.
	 */
	private final Runnable heartbeatTask = new Runnable() {
			@Override
			public void run()
			{
				sendPlayback("heartbeat");
				heartbeat.postDelayed(this, 20000);
			}
		};

	/**
	 * audioCompatibilityApplied is set through markAudioFixTried; normalAudioOverrideApplied is
	 * set by a manual audio choice or markAudioSwitched; prepare clears both.
	 */
	private boolean audioCompatibilityApplied;
	private boolean normalAudioOverrideApplied;
	/**
	 * Tells whether the whole media length is known. Without a player it is false; any non-HLS
	 * stream counts as complete; for HLS it reads the manifest object of the current timeline
	 * window, which stays null when t.p() holds, so that case gives false. sourceDuration,
	 * updatePostPlay and saveProgress all depend on this answer.
	 */
	private boolean mediaPlaybackComplete()
	{
		if (player == null) return false;
		if (!usesHls()) return true;
		BasePlayer basePlayer = (BasePlayer) player;
		ExoPlayerImpl impl = (ExoPlayerImpl) basePlayer;
		Timeline t = impl.w();
		Object tag = t.p() ? null : t.m(impl.t(), basePlayer.a, 0L).d;
		// Alleen een HLS-playlist met eindmarkering geldt als volledig bekend.
		return tag instanceof HlsManifest && ((HlsManifest) tag).a.o;
	}

	/**
	 * Reads every extra before building views, since buildView and prepare use item, localization
	 * and the queue. A missing or malformed item extra makes the JSON parsing throw, and the
	 * activity finishes before any view or player exists.
	 */
	@Override
	public void onCreate(Bundle s)
	{
		super.onCreate(s);
		registerSystemBackHandler();
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		database = new NativeDatabase(this);
		recordings = new NativeRecordingStore(this);
		imageLoader = new NativeImageLoader(this, new NativeTokenSupplier(1, this));
		token = getIntent().getStringExtra("token");
		api.configureSession(safe(getIntent().getStringExtra("activation_code")));
		queueKind = safe(getIntent().getStringExtra("queue_kind")); queueCountry = safe(getIntent().getStringExtra("queue_country")); queueGroup = safe(getIntent().getStringExtra("queue_group")); subtitleLanguage = safe(getIntent().getStringExtra("subtitle_language"));
		localization = new NativeLocalization(safe(getIntent().getStringExtra("interface_language")));
		liveQuality = safe(getIntent().getStringExtra("live_quality"));
		parseVisibleQueue(safe(getIntent().getStringExtra("queue_items")));
		try
		{
			item = NativeItem.fromJson(new JSONObject(getIntent().getStringExtra("item")));
		}
		catch (Exception e)
		{
			finish();
			return;
		}
		buildView();
		prepare();
	}

	/**
	 * On Android 13 and later the system back callback stops playback and finishes; older versions
	 * reach the same steps through KEYCODE_BACK in dispatchKeyEvent.
	 */
	private void registerSystemBackHandler()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () ->
				{
					stopPlayback();
					finish();
				});
	}

	/**
	 * Zoekt in de causale keten naar de HTTP-status en de opgeschoonde URI
	 * van het mislukte verzoek.
	 */
	private static String failedRequestSummary(PlaybackException error)
	{
		// Only the first cause of type x.u_2 counts: its j field becomes the status and its URI
		// goes through sanitizeDebugUri, or stays empty when absent. A chain without such a cause
		// gives status=unknown.
		for (Throwable e = error; e != null; e = e.getCause())
			if (e instanceof x.u_2)
			{
				x.u_2 http = (x.u_2) e;
				String uri = http.h != null && http.h.a != null ? sanitizeDebugUri(http.h.a):
					"";
				return "status=" + http.j + " uri=" + uri;
			}
		return "status=unknown";
	}

	/**
	 * Case-insensitive: any name containing token or password is hidden, and so is exactly
	 * username. For example access_token and Password are hidden, user is not.
	 */
	private static boolean sensitiveQueryName(String name)
	{
		String value = name == null ? "": name.toLowerCase();
		return value.contains("token") || value.contains("password") || value.equals("username");
	}
	/**
	 * Rebuilds the URI with each parameter name once, putting [hidden] in place of sensitive
	 * values. Example: ?id=7&token=abc becomes ?id=7&token=[hidden]. A repeated name appears only
	 * once, with its first value, since getQueryParameter returns the first.
	 */
	private static String sanitizeDebugUri(Uri uri)
	{
		Uri.Builder builder = uri.buildUpon().clearQuery();
		for (String name: uri.getQueryParameterNames())
			builder.appendQueryParameter(name, sensitiveQueryName(name) ? "[hidden]": uri.getQueryParameter(name));
		return builder.build().toString();
	}

	/** Tijdelijke HTTP-fouten (429/502/503/504) uit de causale keten. */
	private static boolean isTemporaryHttpFailure(PlaybackException error)
	{
		// Only the first x.u_2 cause decides: if it carries 500 the result is false, even when a
		// deeper cause would have matched.
		for (Throwable e = error;
				e != null;
				e = e.getCause())
			if (e instanceof x.u_2)
			{
				int code = ((x.u_2) e).j;
				return code == 429 || code == 502 || code == 503 || code == 504;
			}
		return false;
	}

	/**
	 * Builds the label from languageName of format.d, adds format.b when it differs from that
	 * name, then a role suffix. Example: d nld and b Stereo give Nederlands - Stereo (normaal); a
	 * b of Nederlands is dropped as a repeat.
	 */
	private static String audioTrackLabel(Format format)
	{
		String language = languageName(format.d);
		String label = safe(format.b).trim();
		StringBuilder text = new StringBuilder(language);
		if (!label.isEmpty() && !label.equalsIgnoreCase(language))
		{
			text.append(" - ");
			text.append(label);
		}
		return text.append(isDescriptiveAudio(format) ? " (audiodescriptie)" : " (normaal)").toString();
	}

	/**
	 * Beyond the flag, it searches format.b and format.d together in lower case. The word-boundary
	 * pattern matches ad in English AD, but not inside adult or made.
	 */
	private static boolean isDescriptiveAudio(Format format)
	{
		// Rolvlag 0x200: spoor beschrijft het beeld.
		if ((format.f & 0x200) != 0) return true;
		String text = (safe(format.b) + " " + safe(format.d)).toLowerCase(Locale.ROOT);
		return text.contains("audio description") || text.contains("audiodescript") || text.contains("descriptive")
			|| text.matches(".*\\b(ad|nar|narration)\\b.*");
	}

	/**
	 * Negative input shows 0:00 and hours appear only when nonzero. Example: 3,725,000 ms gives
	 * 1:02:05 and 65,000 ms gives 1:05.
	 */
	private static String formatTime(long ms)
	{
		long totalSeconds = Math.max(0L, ms / 1000L);
		long hours = totalSeconds / 3600L;
		long minutes = totalSeconds % 3600L / 60L;
		long seconds = totalSeconds % 60L;
		if (hours > 0L) return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
	}

	/**
	 * Log names for player states 1 to 4; any other value is printed as its number.
	 */
	static String playbackStateName(int state)
	{
		if (state == 1) return "idle";
		if (state == 2) return "buffering";
		if (state == 3) return "ready";
		if (state == 4) return "ended";
		return String.valueOf(state);
	}

	private boolean isRadioContent()
	{
		return item != null && "radio".equals(item.kind);
	}

	private void updateRadioArtworkVisibility()
	{
		if (loadingLogo == null) return;
		loadingLogo.setVisibility(isRadioContent() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A quarter of the maximum heap, at least 64 MiB and at most LIVE_TIMESHIFT_MAX_BYTES.
	 * Example: a 512 MiB heap gives 134,217,728 bytes; a 128 MiB heap falls back to the 64 MiB
	 * floor.
	 */
	private int liveTimeshiftTargetBytes()
	{
		return (int) Math.min(LIVE_TIMESHIFT_MAX_BYTES, Math.max(64L * 1024L * 1024L, Runtime.getRuntime().maxMemory() / 4L));
	}

	/**
	 * Asks at most once per attempt, only while the candidate is still the current player, A()
	 * holds and live pause was not used. Yes switches streamExtension to abr and rebuilds media in
	 * the same generation and session, so no new server session is made; the attempt is checked
	 * again because the dialog can be answered after the attempt changed.
	 */
	private void offerLowerLiveQuality(int generation, String playbackSession, ExoPlayer candidate)
	{
		if (qualityOfferShown || stopped || player != candidate || !isPlaybackAttemptActive(generation, playbackSession)
				|| !((ExoPlayerImpl) player).A() || livePauseWasUsed) return;
		qualityOfferShown = true;
		new AlertDialog.Builder(this).setTitle(localization.t("Lagere kwaliteit?"))
			.setMessage(localization.t("De uitzending buffert herhaaldelijk. Wil je overschakelen naar een lagere, automatisch aangepaste kwaliteit?"))
			.setPositiveButton(localization.t("Ja"), (dialog, which) ->
				{
					if (isPlaybackAttemptActive(generation, playbackSession) && player == candidate)
					{
						streamExtension = "abr";
						prepareMedia(generation);
					}
				})
			.setNegativeButton(localization.t("Nee"), null).show();
	}

	/**
	 * An attempt is current only while not stopped, its generation and session id both match, and
	 * the activity is neither finishing nor destroyed.
	 */
	private boolean isPlaybackAttemptActive(int generation, String playbackSession)
	{
		return !stopped && generation == playbackGeneration && playbackSession.equals(playbackSessionId) && !isFinishing() && !isDestroyed();
	}
	/**
	 * Starts a new attempt. The generation bump and fresh session id come first so every answer of
	 * the previous attempt is dropped; then the old player is released and the retry, audio,
	 * subtitle and quality state reset before the extension is picked. Recordings go straight to
	 * prepareMedia, all other kinds first get a server session. buildView must have run, because
	 * this touches loadingLogo and the post-play views.
	 */
	private void prepare()
	{
		int generation = ++playbackGeneration;
		stopped = false;
		playbackSessionId = "android-native-playback-" + UUID.randomUUID().toString().toLowerCase(Locale.ROOT);
		final String id = item.streamId;
		final String kind = playbackKind();
		final String title = item.title, playbackSession = playbackSessionId;
		playbackStarted = false;
		loadingLogo.setVisibility(View.VISIBLE);
		releasePlayerOnly();
		remuxRetryCount = 0;
		transientRetryCount = 0;
		liveEndedRetryCount = 0;
		audioCompatibilityApplied = false;
		normalAudioOverrideApplied = false;
		audioChoices.clear();
		resetSubtitleState();
		updateAudioTrackButton();
		updateSubtitleButton();
		streamExtension = initialPlaybackExtension(item);
		qualityOfferShown = false;
		livePauseWasUsed = false;
		qualityStalls.clear();
		// A live quality of 720, 480 or 360 asks for an adaptive stream, e.g. 480 gives abr480;
		// 1080 and 2160 keep the extension and instead set track size values in prepareMedia.
		if ("live".equals(item.kind) && Arrays.asList("720", "480", "360").contains(liveQuality))
			streamExtension = "abr" + liveQuality;
		postPlayDismissed = false;
		postPlayPanel.setVisibility(View.GONE);
		// The next episode is looked up now so the panel title and artwork are ready before the
		// end; nextSeriesItem gives null for non-series kinds, which keeps the panel off.
		postPlayNext = nextSeriesItem();
		if (postPlayNext != null)
		{
			postPlayTitle.setText(postPlayNext.title);
			imageLoader.load(postPlayNext.image, postPlayArtwork);
		}
		// Opnames spelen lokaal af en hebben geen serversessie nodig.
		if ("recording".equals(item.kind))
		{
			prepareMedia(generation);
			return;
		}
		api.ensureSession(new ActivityCompletionCallback(this, generation, title, kind, id, playbackSession, 1));
	}

	/**
	 * The answer is handed to the UI thread through DeferredActivityCall with all attempt data.
	 */
	static void onSessionEnsured(int generation, Exception e, String title, String kind, String id, String playbackSession, NativePlayerActivity activity, JSONObject r)
	{
		activity.runOnUiThread(new DeferredActivityCall(generation, e, title, kind, id, playbackSession, activity, r));
	}

	/**
	 * Stale attempts are ignored. On failure the message shows the error text, or a fixed text
	 * when an empty result came without an exception. On success the token is taken from the
	 * result when present, series items also request client settings, and a heartbeat report goes
	 * out with the same attempt data.
	 */
	static void onSessionRefreshed(int generation, Exception e, String title, String kind, String id, String playbackSession, NativePlayerActivity activity, JSONObject r)
	{
		if (!activity.isPlaybackAttemptActive(generation, playbackSession)) return;
		if (e != null || r == null)
		{
			activity.message.setVisibility(View.VISIBLE);
			activity.message.setText(e == null ? "Sessie vernieuwen mislukt.": e.getMessage());
			return;
		}
		activity.token = r.optString("token", activity.token);
		if ("series".equals(activity.item.kind))
			activity.api.clientSettings(activity.token, new PlayerResultCallback(activity, generation, playbackSession, 0));
		activity.api.playback("heartbeat", id, kind, title, activity.token, playbackSession, new ActivityCompletionCallback(activity, generation, title, kind, id, playbackSession, 0));
	}

	/**
	 * Runs on the UI thread; a stale attempt or missing settings keep the current values. The
	 * countdown is capped at the show time: show 10 with countdown 15 gives 10 for both.
	 */
	static void onPostPlayFetched(NativePlayerActivity activity, int generation, String playbackSession, JSONObject settings, Exception settingsError)
	{
		activity.runOnUiThread(() ->
			{
				if (!activity.isPlaybackAttemptActive(generation, playbackSession) || settings == null) return;
				JSONObject targets = settings.optJSONObject("player_settings");
				JSONObject playback = targets == null ? null: targets.optJSONObject("playback");
				activity.postPlayShowSeconds = postPlaySeconds(playback, "postPlayShowSeconds", 25);
				activity.postPlayCountdownSeconds = Math.min(activity.postPlayShowSeconds, postPlaySeconds(playback, "postPlayCountdownSeconds", 15));
				activity.updatePostPlay();
			});
	}

	/**
	 * Last step of session setup on the UI thread. On success a non-empty api token replaces the
	 * current one, the now/next row loads, media is prepared and the heartbeat chain restarts.
	 */
	static void queuePrepareResult(int generation, Exception actionError, String title, String kind, String id, String playbackSession, NativePlayerActivity activity, JSONObject result)
	{
		activity.runOnUiThread(() ->
			{
				if (!activity.isPlaybackAttemptActive(generation, playbackSession))
				{
					// Een verouderde poging meldt zijn serversessie direct af.
					activity.stopPlaybackSession(playbackSession, id, kind, title);
					return;
				}
				if (actionError != null)
				{
					activity.message.setVisibility(View.VISIBLE);
					activity.message.setText(actionError.getMessage());
					return;
				}
				activity.token = activity.api.currentToken().isEmpty() ? activity.token: activity.api.currentToken();
				activity.loadNowNextProgramme();
				activity.prepareMedia(generation);
				// Removing before posting keeps a single heartbeat chain when an attempt is
				// prepared again.
				activity.heartbeat.removeCallbacks(activity.heartbeatTask);
				activity.heartbeat.postDelayed(activity.heartbeatTask, 20000L);
			});
	}

	/** Bouwt de Media3-speler op en start de huidige stream. */
	private void prepareMedia(int generation)
	{
		boolean serverRemux = usesServerRemux();
		long startPosition = 0L;
		// For a server-remuxed movie or episode the stream starts at the saved position, rounded
		// down to a whole second and capped at 24 h: 125,400 ms gives 125,000. All other streams
		// get no offset.
		mediaTimeOffset = serverRemux && isMediaContent() ? Math.max(0L, Math.min(86400000L, ((long)item.playbackPosition / 1000L) * 1000L)):
			0L;
		String playbackSession = playbackSessionId;
		if (!isPlaybackAttemptActive(generation, playbackSession)) return;
		releasePlayerOnly();
		e_2 httpConfig = new e_2(1);
		httpConfig.h = true;
		httpConfig.j = "SampleTVAndroidNative/1.3.116";
		B.w_2 http = new B.w_2(this, httpConfig);
		RecordingDataSource.Factory source = new RecordingDataSource.Factory(http, recordings);
		// A fresh load control per player, sized from the heap by liveTimeshiftTargetBytes.
		loadControl = new LivePauseLoadControl(liveTimeshiftTargetBytes());
		z.o_2 builder = new z.o_2(this);
		a_2.i(!builder.u);
		builder.f = new J.p_2(2, loadControl);
		J.q_2 mediaSources = new J.q_2(source, new m_2());
		a_2.i(!builder.u);
		builder.d = new J.p_2(4, mediaSources);
		// Adaptive streams get their own bandwidth meter with low starting estimates.
		if (streamExtension.startsWith("abr"))
		{
			// Lage startschatting van 0,7 Mbit/s voor elk netwerktype.
			Long unset = -9223372036854775807L;
			Context applicationContext = getApplicationContext();
			HashMap<Integer, Long> estimates = new HashMap<>(8);
			estimates.put(0, 1000000L);
			estimates.put(2, unset);
			estimates.put(3, unset);
			estimates.put(4, unset);
			estimates.put(5, unset);
			estimates.put(10, unset);
			estimates.put(9, unset);
			estimates.put(7, unset);
			// The loop replaces every value put above, including 1000000 for key 0 and each unset,
			// so all eight keys end at 700000; the puts only decide which keys exist.
			for (Integer type: estimates.keySet())
				estimates.put(type, 700000L);
			h_2 bandwidthMeter = new h_2(applicationContext, estimates);
			a_2.i(!builder.u);
			builder.g = new J.p_2(3, bandwidthMeter);
		}
		a_2.i(!builder.u);
		builder.u = true;
		ExoPlayerImpl impl = new ExoPlayerImpl(builder);
		player = impl;
		M.j trackSelection = new M.j(impl.D());
		trackSelection.l = 1;
		trackSelection.k = s.X_2.c(new String[] {"nl", "nld", "dut", "en"});
		// For live quality 1080 or 2160 the selection's a and b fields get 1920 by 1080 or 3840 by
		// 2160.
		if ("live".equals(item.kind) && "1080".equals(liveQuality))
		{
			trackSelection.a = 1920;
			trackSelection.b = 1080;
		}
		if ("live".equals(item.kind) && "2160".equals(liveQuality))
		{
			trackSelection.a = 3840;
			trackSelection.b = 2160;
		}
		// A preferred subtitle language is handed to the selection through d and t.
		if (!subtitleLanguage.isEmpty())
		{
			trackSelection.d(subtitleLanguage);
			trackSelection.t = true;
		}
		((ExoPlayerImpl) player).P(new M.k_2(trackSelection));
		// With an external subtitle chosen or subtitles switched off, the player's own type 3
		// tracks, which trackTypeName calls text, are disabled so only externalSubtitleView shows
		// cues.
		if (!activeSubtitleTrackId.isEmpty() || subtitleManuallyDisabled)
		{
			ExoPlayerImpl current = (ExoPlayerImpl) player;
			M.j textOff = new M.j(current.D());
			textOff.g(3, true);
			current.P(new M.k_2(textOff));
		}
		playerView.setPlayer(player);
		((ExoPlayerImpl) player).m.a(new PlaybackListener(this, generation, playbackSession, impl));
		// Recordings play from their stored directStreamUrl; every other kind gets a URL from the
		// api with token, extension and session id. A null URL leaves the media item without local
		// configuration.
		String url = "recording".equals(item.kind) ? item.directStreamUrl: api.streamUrl(item, token,
			streamExtension, playbackSession);
		s_2 clipping = new s_2();
		new s.b0_2();
		List sideloaded = Collections.EMPTY_LIST;
		ImmutableList noSubtitles = ImmutableList.of();
		s.u_2 live = new s.u_2();
		x_2 requestMetadata = x_2.a;
		Uri uri = url == null ? null : Uri.parse(url);
		// Only HLS streams get an explicit mime type; others pass null.
		String mimeType = usesHls() ? "application/x-mpegURL" : null;
		Log.i(TAG, "Preparing kind=" + item.kind + " ext=" + streamExtension + " hls=" + usesHls() + " playbackProfile=default startBufferMs=1000 rebufferMs=2000 streamId=" + item.streamId);
		s.w_2 localConfiguration = uri != null ? new s.w_2(uri, mimeType, null, sideloaded, noSubtitles, -9223372036854775807L) : null;
		s.z_2 mediaItem = new s.z_2("", new s.t_2(clipping), localConfiguration, new s.v_2(live), C_2.B, requestMetadata);
		// With an offset the stream already begins at the saved place, so the player starts at 0;
		// otherwise the saved playbackPosition is the start position.
		if (mediaTimeOffset <= 0L) startPosition = Math.max(0L, (long) item.playbackPosition);
		ImmutableList items = ImmutableList.of(mediaItem);
		ExoPlayerImpl targetImpl = (ExoPlayerImpl) player;
		targetImpl.W();
		ArrayList sources = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
			sources.add(targetImpl.r.d((s.z_2) items.get(i)));
		targetImpl.W();
		targetImpl.y(targetImpl.h0);
		targetImpl.u();
		targetImpl.I++;
		ArrayList holders = targetImpl.p;
		// Existing entries are removed from the end, then the shuffle order is rebuilt without
		// indices below size and the rest shifted down by size. Example: order [1, 0, 2] with size
		// 2 becomes [0].
		if (!holders.isEmpty())
		{
			int size = holders.size();
			for (int i = size - 1; i >= 0; i--)
				holders.remove(i);
			h0_2 shuffle = targetImpl.M;
			int[] shuffled = shuffle.b;
			int[] remaining = new int[shuffled.length - size];
			int removed = 0;
			for (int i = 0; i < shuffled.length; i++)
			{
				int value = shuffled[i];
				if (value >= 0 && value < size)
					removed++;
				else
				{
					int index = i - removed;
					if (value >= 0) value -= size;
					remaining[index] = value;
				}
			}
			targetImpl.M = new h0_2(remaining, new Random(shuffle.a.nextLong()));
		}
		// Each new source gets a holder whose entry goes into holders at the same index, and the
		// shuffle order is then extended by the new count.
		ArrayList newHolders = new ArrayList<>();
		for (int i = 0; i < sources.size(); i++)
		{
			z.W_2 holder = new z.W_2((J.a_2) sources.get(i), targetImpl.q);
			newHolders.add(holder);
			holders.add(i, new z.z_2(holder.b, holder.a));
		}
		targetImpl.M = targetImpl.M.a(newHolders.size());
		z.c0_2 playlist = new z.c0_2(holders, targetImpl.M);
		boolean empty = playlist.p();
		int windowCount = playlist.d;
		// A non-empty playlist without windows throws s.q_2 instead of starting.
		if (!empty && windowCount <= 0) throw new s.q_2();
		z.Y info = targetImpl.G(targetImpl.h0, playlist, targetImpl.H(playlist, 0, startPosition));
		// Unless the state is 1 (idle), a playlist with windows starts as 2 (buffering) and an
		// empty one as 4 (ended), using the names of playbackStateName.
		int state = info.e;
		if (state != 1)
			state = !playlist.p() && windowCount > 0 ? 2 : 4;
		z.Y updated = ExoPlayerImpl.F(info, state);
		z.F_2 internal = targetImpl.l;
		long startPositionUs = Util.L(startPosition);
		h0_2 shuffleOrder = targetImpl.M;
		internal.m.a(17, new z.C_2(newHolders, shuffleOrder, 0, startPositionUs)).b();
		targetImpl.U(updated, 0, !targetImpl.h0.b.a.equals(updated.b.a) && !targetImpl.h0.a.p(), 4, targetImpl.v(updated), -1, false);
		// Marks that the start position was handed to the player; the listener reads it through
		// hasRestoredPosition.
		initialPositionApplied = true;
		((ExoPlayerImpl) player).J();
		ExoPlayerImpl started = (ExoPlayerImpl) player;
		started.W();
		started.T(1, true);
		// The subtitle list is fetched for the same extension the stream was requested with.
		loadSubtitleTracks(streamExtension);
	}

	/**
	 * Both sides go through normalizeSubtitleLanguage, and an empty value on either side never
	 * matches. Example: preferred nl and track nld match; preferred en and track de do not.
	 */
	private static boolean subtitleMatchesLanguage(SubtitleChoice choice, String preferredLanguage)
	{
		String preferred = normalizeSubtitleLanguage(preferredLanguage), selected = normalizeSubtitleLanguage(choice.language);
		if (preferred.isEmpty() || selected.isEmpty()) return false;
		return preferred.equals(selected) || ("nl".equals(preferred) && ("nld".equals(selected) || "dut".equals(selected))) || ("en".equals(preferred) && "eng".equals(selected));
	}

	/**
	 * Maps two-letter prefixes and three-letter codes to one two-letter code: en-GB and eng both
	 * give en, deu gives de. Unknown values come back lower-cased, so ITA gives ita.
	 */
	private static String normalizeSubtitleLanguage(String raw)
	{
		String value = safe(raw).toLowerCase(Locale.ROOT);
		if (value.startsWith("nl") || "dut".equals(value) || "nld".equals(value)) return "nl";
		if (value.startsWith("en") || "eng".equals(value)) return "en";
		if (value.startsWith("de") || "ger".equals(value) || "deu".equals(value)) return "de";
		if (value.startsWith("fr") || "fre".equals(value) || "fra".equals(value)) return "fr";
		if (value.startsWith("es") || "spa".equals(value)) return "es";
		return value;
	}
	/**
	 * Kinds without server subtitles just clear the list. Otherwise the request carries a fresh
	 * serial so an older list answer is ignored, and an empty track id is passed, unlike
	 * selectSubtitleTrack, which passes the chosen id.
	 */
	private void loadSubtitleTracks(String extension)
	{
		if (!supportsServerSubtitles())
		{
			subtitleChoices.clear();
			updateSubtitleButton();
			return;
		}
		final int serial = ++subtitleRequestSerial;
		api.subtitles(item, token, extension, "", new PlayerCompletionCallback(this, serial));
	}

	/**
	 * The list answer is handed to the UI thread through PlayerActionRunnable.
	 */
	static void onSubtitleTracksFetched(int serial, Exception error, NativePlayerActivity activity, JSONObject result)
	{
		activity.runOnUiThread(new PlayerActionRunnable(activity, serial, error, result, 2));
	}

	/**
	 * Ignored when stale or stopped. The list is cleared even on error, so a failed fetch leaves
	 * no choices; only tracks flagged supported are kept, and a default language is applied only
	 * after a successful answer.
	 */
	static void onSubtitleTracksLoaded(int serial, Exception error, NativePlayerActivity activity, JSONObject result)
	{
		if (serial != activity.subtitleRequestSerial || activity.stopped) return;
		activity.subtitleChoices.clear();
		if (error == null && result != null)
		{
			JSONArray tracks = result.optJSONArray("tracks");
			if (tracks != null)
				for (int i = 0; i < tracks.length(); i++)
				{
					JSONObject raw = tracks.optJSONObject(i);
					if (raw == null || !raw.optBoolean("supported", false)) continue;
					activity.subtitleChoices.add(new SubtitleChoice(raw.optString("id"), subtitleTrackLabel(raw), raw.optString("language"), raw.optString("url"), raw.optBoolean("ready", false)));
				}
			activity.maybeApplyDefaultSubtitle();
		}
		activity.updateSubtitleButton();
	}

	/**
	 * Acts only when the user has neither switched subtitles off nor picked a track, and a
	 * preferred language exists. The first matching track whose label lacks (sdh) wins, else the
	 * first match of any kind; the pick is automatic, so no messages appear.
	 */
	private void maybeApplyDefaultSubtitle()
	{
		if (subtitleManuallyDisabled || !activeSubtitleTrackId.isEmpty() || subtitleLanguage.isEmpty()) return;
		SubtitleChoice selected = null;
		for (SubtitleChoice choice: subtitleChoices)
			if (subtitleMatchesLanguage(choice, subtitleLanguage) && !choice.label.toLowerCase(Locale.ROOT).contains("(sdh)"))
			{
				selected = choice; break;
			}
		if (selected == null)
			for (SubtitleChoice choice: subtitleChoices)
				if (subtitleMatchesLanguage(choice, subtitleLanguage))
				{
					selected = choice; break;
				}
		if (selected != null) selectSubtitleTrack(selected, true, 0);
	}

	/**
	 * Takes a new serial, which also voids pending answers and retries for an earlier pick. A
	 * track with a ready URL loads at once; otherwise the server is asked to prepare it through
	 * PlayerSubtitleCallback, with a visible note only for a manual pick.
	 */
	private void selectSubtitleTrack(SubtitleChoice choice, boolean automatic, int attempt)
	{
		if (choice == null || choice.id.isEmpty()) return;
		int serial = ++subtitleRequestSerial;
		subtitleManuallyDisabled = false;
		activeSubtitleTrackId = choice.id;
		activeSubtitleLanguage = choice.language;
		activeSubtitleLabel = choice.label;
		if (!choice.url.isEmpty() && choice.ready)
		{
			activeSubtitleUrl = choice.url;
			loadExternalSubtitles();
			updateSubtitleButton();
			return;
		}
		if (!automatic)
		{
			message.setVisibility(View.VISIBLE);
			message.setText("Ondertitels worden voorbereid...");
		}
		api.subtitles(item, token, streamExtension, choice.id, new PlayerSubtitleCallback(this, serial, automatic, choice, attempt));
	}

	/**
	 * Handles one preparation answer on the UI thread. A track list in the answer replaces the
	 * choices; selected.status then decides: ready with a URL loads the file, failed, unsupported
	 * or missing clear the subtitle, any other status retries. Notes appear only for manual picks
	 * and hide again after 2.6 s or 2.2 s.
	 */
	static void onSubtitleSelectionResponse(int serial, int attempt, Exception error, SubtitleChoice choice, NativePlayerActivity activity, JSONObject result, boolean automatic)
	{
		activity.runOnUiThread(() ->
			{
				if (serial != activity.subtitleRequestSerial || activity.stopped) return;
				if (error == null && result != null)
				{
					JSONArray tracks = result.optJSONArray("tracks");
					if (tracks != null)
					{
						activity.subtitleChoices.clear();
						for (int i = 0; i < tracks.length(); i++)
						{
							JSONObject raw = tracks.optJSONObject(i);
							if (raw == null || !raw.optBoolean("supported", false)) continue;
							activity.subtitleChoices.add(new SubtitleChoice(raw.optString("id"), subtitleTrackLabel(raw), raw.optString("language"), raw.optString("url"), raw.optBoolean("ready", false)));
						}
					}
					JSONObject selected = result.optJSONObject("selected");
					String status = selected == null ? "": selected.optString("status");
					if ("ready".equals(status) && !selected.optString("url").isEmpty())
					{
						JSONObject selectedTrack = selected.optJSONObject("track");
						activity.activeSubtitleUrl = selected.optString("url");
						activity.activeSubtitleLanguage = selectedTrack == null ? choice.language: selectedTrack.optString("language", choice.language);
						activity.activeSubtitleLabel = selectedTrack == null ? choice.label: subtitleTrackLabel(selectedTrack);
						activity.loadExternalSubtitles();
						activity.updateSubtitleButton();
						return;
					}
					if ("failed".equals(status) || "unsupported".equals(status) || "missing".equals(status))
					{
						if (!automatic)
						{
							activity.message.setVisibility(View.VISIBLE);
							activity.message.setText(selected.optString("message", "Deze ondertitels kunnen niet worden voorbereid."));
							activity.message.postDelayed(() ->
								{
									activity.message.setVisibility(View.GONE);
								}, 2600);
						}
						// Clearing also sets subtitleManuallyDisabled, so
						// maybeApplyDefaultSubtitle does not pick a track again after a failure.
						activity.clearActiveSubtitle();
						return;
					}
					activity.updateSubtitleButton();
					// Nog in voorbereiding: opnieuw vragen, hoogstens 120 keer.
					if (attempt < 120)
					{
						// Each retry runs 2 s later as an automatic pick with attempt + 1, and is
						// dropped when the serial has moved on or playback stopped.
						activity.heartbeat.postDelayed(() ->
							{if (serial == activity.subtitleRequestSerial && !activity.stopped) activity.selectSubtitleTrack(choice, true, attempt + 1);
						}, 2000);
						return;
					}
					if (!automatic)
					{
						activity.message.setVisibility(View.VISIBLE);
						activity.message.setText("Ondertitels zijn nog niet klaar. Probeer het straks opnieuw.");
						activity.message.postDelayed(() ->
							{
								activity.message.setVisibility(View.GONE);
							}, 2600);
					}
					return;
				}
				// No usable answer: nothing changes apart from a short note for a manual pick.
				if (!automatic)
				{
					activity.message.setVisibility(View.VISIBLE);
					activity.message.setText("Ondertitels konden nu niet worden geladen.");
					activity.message.postDelayed(() ->
						{
							activity.message.setVisibility(View.GONE);
						}, 2200);
				}
			});
	}

	/**
	 * Hides the message only while it still shows the preparation text, so other messages stay
	 * visible.
	 */
	private void hideSubtitlePreparation()
	{
		CharSequence t = message.getText();
		if ("Ondertitels worden voorbereid...".contentEquals(t)) message.setVisibility(View.GONE);
	}

	/**
	 * Prefers the label, else languageName of the language; for example eng with no label gives
	 * Engels.
	 */
	private static String subtitleTrackLabel(JSONObject track)
	{
		String name = track.optString("label");
		if (!name.isEmpty()) return name;
		String language = languageName(track.optString("language"));
		return language.isEmpty() ? "Ondertitels": language;
	}

	/**
	 * Turns subtitles off on purpose: the serial bump and file cancel drop pending work, and
	 * subtitleManuallyDisabled keeps maybeApplyDefaultSubtitle from choosing a track and makes
	 * prepareMedia disable text tracks.
	 */
	private void clearActiveSubtitle()
	{
		subtitleRequestSerial++;
		cancelSubtitleFile();
		activeSubtitleTrackId = activeSubtitleUrl = activeSubtitleLanguage = activeSubtitleLabel = "";
		subtitleManuallyDisabled = true;
		updateSubtitleButton();
		if (player != null)
		{
			ExoPlayerImpl impl = (ExoPlayerImpl) player;
			M.j textOff = new M.j(impl.D());
			textOff.g(3, true);
			impl.P(new M.k_2(textOff));
		}
		hideSubtitlePreparation();
	}
	/**
	 * Overrides the track group with only the chosen track index through a TrackSelectionOverride.
	 */
	private void selectAudioTrack(AudioChoice choice)
	{
		if (player == null || choice == null) return;
		ExoPlayerImpl impl = (ExoPlayerImpl) player;
		M.j selection = new M.j(impl.D());
		selection.f(new TrackSelectionOverride(choice.group, ImmutableList.of(choice.trackIndex)));
		impl.P(new M.k_2(selection));
	}

	/**
	 * Turns a permille bar value into whole-source time and seeks. Example: sourceDuration
	 * 3,600,000 ms and progress 250 give 900,000 ms; with a 600,000 ms offset the pending local
	 * target is 300,000 ms. The timeout restarts on each call, so it counts from the last seek.
	 */
	private void commitTimelineSeek(int progress)
	{
		if (player == null || ((ExoPlayerImpl) player).z() <= 0 || !((BasePlayer) player).f())
		{
			userSeeking = false;
			return;
		}
		pendingTimelineSeekMs = (sourceDuration() * progress / 1000) - mediaTimeOffset;
		userSeeking = true;
		heartbeat.removeCallbacks(timelineSeekTimeout);
		heartbeat.postDelayed(timelineSeekTimeout, 2500);
		seekSourcePosition(pendingTimelineSeekMs + mediaTimeOffset);
	}

	/**
	 * Views stack in add order: player, loading logo, message, external subtitles, controls, and
	 * the post-play panel on top. progressTask starts here, and the controls show once so their
	 * hide timer runs.
	 */
	private void buildView()
	{
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		playerView = new PlayerView(this);
		playerView.setUseController(false);
		root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingLogo = new ImageView(this);
		loadingLogo.setImageResource(R.drawable.easyvoice_logo);
		loadingLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams logoLayout = new FrameLayout.LayoutParams(320, 220, Gravity.CENTER);
		root.addView(loadingLogo, logoLayout);
		message = new TextView(this);
		message.setTextColor(Color.WHITE);
		message.setTextSize(23);
		message.setBackgroundColor(0xb0060a09);
		message.setPadding(28, 18, 28, 18);
		message.setText(localization.t("Stream laden..."));
		FrameLayout.LayoutParams messageLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageLayout.leftMargin = 32;
		messageLayout.topMargin = 28;
		root.addView(message, messageLayout);
		externalSubtitleView = new SubtitleView(this);
		externalSubtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, 2, Color.BLACK, null));
		externalSubtitleView.setFractionalTextSize(0.055f);
		externalSubtitleView.setApplyEmbeddedStyles(false);
		externalSubtitleView.setFocusable(false);
		root.addView(externalSubtitleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		controls = buildControls();
		FrameLayout.LayoutParams controlsLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		controlsLayout.setMargins(dp(28), dp(20), dp(28), dp(24));
		root.addView(controls, controlsLayout);
		buildPostPlay(root);
		setContentView(root);
		heartbeat.post(progressTask);
		showControls();
	}

	/**
	 * The bar works in permille (max 1000). During a drag onProgressChanged only updates the time
	 * label, while key presses change progress without a drag and so seek at once. Each button
	 * gets a PlayerClickListener with its own code.
	 */
	private LinearLayout buildControls()
	{
		LinearLayout p = new LinearLayout(this);
		p.setOrientation(LinearLayout.VERTICAL);
		p.setPadding(dp(18), dp(12), dp(18), dp(12));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xe6121b1c);
		bg.setCornerRadius(dp(8));
		bg.setStroke(dp(1), 0xff29413e);
		p.setBackground(bg);
		nowNextRow = buildNowNextRow();
		p.addView(nowNextRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(78)));
		progressRow = new LinearLayout(this);
		// The progress row is hidden for live streams, where no position is shown.
		progressRow.setVisibility(item != null && "live".equals(item.kind) ? View.GONE: View.VISIBLE);
		progressRow.setGravity(Gravity.CENTER_VERTICAL);
		currentTime = controlLabel("0:00");
		totalTime = controlLabel("Live");
		timeline = new SeekBar(this);
		timeline.setMax(1000);
		timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
				{
					if (!fromUser || player == null || ((ExoPlayerImpl) player).z() <= 0) return;
					currentTime.setText(formatTime(sourceDuration() * progress / 1000));
					if (!trackingTimelineTouch) commitTimelineSeek(progress);
				}
				@Override public void onStartTrackingTouch(SeekBar s)
				{
					trackingTimelineTouch = true;
					userSeeking = true;
				}
				@Override public void onStopTrackingTouch(SeekBar s)
				{
					trackingTimelineTouch = false;
					commitTimelineSeek(s.getProgress());
					showControls();
				}
			});
		progressRow.addView(currentTime, new LinearLayout.LayoutParams(dp(78), dp(42)));
		progressRow.addView(timeline, new LinearLayout.LayoutParams(0, dp(42), 1));
		progressRow.addView(totalTime, new LinearLayout.LayoutParams(dp(86), dp(42)));
		p.addView(progressRow);
		LinearLayout buttons = new LinearLayout(this);
		buttons.setGravity(Gravity.CENTER);
		playPauseButton = controlButton(android.R.drawable.ic_media_play, "Afspelen of pauzeren", new PlayerClickListener(this, 2));
		buttons.addView(playPauseButton);
		buttons.addView(controlButton(R.drawable.player_stop, "Stoppen en sluiten", new PlayerClickListener(this, 3)));
		buttons.addView(controlButton(android.R.drawable.ic_media_rew, "10 seconden terug", new PlayerClickListener(this, 4)));
		buttons.addView(controlButton(android.R.drawable.ic_media_ff, "30 seconden vooruit", new PlayerClickListener(this, 5)));
		muteButton = controlButton(android.R.drawable.ic_lock_silent_mode_off, "Geluid dempen", new PlayerClickListener(this, 6));
		buttons.addView(muteButton);
		audioTrackButton = controlButton(R.drawable.player_audio_tracks, "Audiotrack kiezen", new PlayerClickListener(this, 7));
		buttons.addView(audioTrackButton);
		subtitleButton = controlButton(R.drawable.player_subtitles, "Ondertitels kiezen", new PlayerClickListener(this, 8));
		buttons.addView(subtitleButton);
		recordButton = controlButton(R.drawable.player_record, "Opname starten of stoppen", new PlayerClickListener(this, 9));
		recordButton.clearColorFilter();
		// Recording is offered only for live streams.
		recordButton.setVisibility("live".equals(item.kind) ? View.VISIBLE: View.GONE);
		buttons.addView(recordButton);
		p.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(58)));
		return p;
	}

	/**
	 * Static targets for the button listeners, each forwarding to the matching instance method.
	 */
	static void onPlayPauseClick(NativePlayerActivity activity, View v)
	{
		activity.togglePlayPause();
	}

	static void onStopButtonClick(NativePlayerActivity activity, View v)
	{
		activity.stopPlayback();
		activity.finish();
	}

	static void onSeekBackClick(NativePlayerActivity activity, View v)
	{
		activity.seekBy(-10000);
	}

	static void onSeekForwardClick(NativePlayerActivity activity, View v)
	{
		activity.seekBy(30000);
	}

	static void onMuteButtonClick(NativePlayerActivity activity, View v)
	{
		activity.toggleMute();
	}

	static void onAudioTrackButtonClick(NativePlayerActivity activity, View v)
	{
		activity.showAudioTrackDialog();
	}

	static void onSubtitleButtonClick(NativePlayerActivity activity, View v)
	{
		activity.showSubtitleDialog();
	}

	static void onRecordButtonClick(NativePlayerActivity activity, View v)
	{
		activity.toggleRecording();
	}

	/**
	 * Shown only for live and radio. The now column gets weight 1.35 and the next column 0.75, so
	 * now takes about 64% of the width left after the logo.
	 */
	private LinearLayout buildNowNextRow()
	{
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(4), 0, dp(4), dp(8));
		row.setVisibility(isLiveOrRadio() ? View.VISIBLE: View.GONE);
		nowChannelLogo = new ImageView(this);
		nowChannelLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		row.addView(nowChannelLogo, new LinearLayout.LayoutParams(dp(72), dp(58)));
		LinearLayout now = new LinearLayout(this);
		now.setOrientation(LinearLayout.VERTICAL);
		now.setPadding(dp(12), 0, dp(12), 0);
		nowChannelName = programmeLabel(item == null ? "Live TV": item.title, 12, 0xff00d7ac, true);
		nowChannelBadges = new LinearLayout(this);
		nowChannelBadges.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout channelRow = new LinearLayout(this);
		channelRow.setGravity(Gravity.CENTER_VERTICAL);
		channelRow.addView(nowChannelName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		channelRow.addView(nowChannelBadges);
		nowProgrammeTitle = programmeLabel(localization.t("Programma-informatie laden..."), 17, 0xffffffff, true);
		nowProgrammeTime = programmeLabel(localization.t("Nu"), 12, 0xffaab7b2, false);
		nowProgrammeProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		nowProgrammeProgress.setMax(1000);
		nowProgrammeProgress.setProgressTintList(android.content.res.ColorStateList.valueOf(0xff00d7ac));
		nowProgrammeProgress.setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(0x334d625d));
		now.addView(channelRow);
		now.addView(nowProgrammeTitle);
		now.addView(nowProgrammeTime);
		LinearLayout.LayoutParams progressLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(4));
		progressLayout.topMargin = dp(4);
		now.addView(nowProgrammeProgress, progressLayout);
		row.addView(now, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.35f));
		LinearLayout next = new LinearLayout(this);
		next.setOrientation(LinearLayout.VERTICAL);
		next.setPadding(dp(16), 0, 0, 0);
		TextView nextLabel = programmeLabel(localization.t("HIERNA"), 11, 0xff00d7ac, true);
		nextProgrammeTitle = programmeLabel(localization.t("Nog niet bekend"), 15, 0xffffffff, true);
		nextProgrammeTime = programmeLabel("", 12, 0xffaab7b2, false);
		next.addView(nextLabel);
		next.addView(nextProgrammeTitle);
		next.addView(nextProgrammeTime);
		row.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.75f));
		resetNowNextProgramme();
		return row;
	}

	/**
	 * Single-line label that ends in an ellipsis when too long; sp is the text size in scaled
	 * pixels.
	 */
	private TextView programmeLabel(String text, float sp, int colour, boolean bold)
	{
		TextView t = new TextView(this);
		t.setText(text);
		t.setTextSize(sp);
		t.setTextColor(colour);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		if (bold) t.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		return t;
	}

	/**
	 * Resets the row to placeholders for the current item. Zeroing start and end first stops
	 * updateNowProgrammeProgress until new data arrives, and the method returns early while the
	 * views are not built yet. Blank badges are skipped and the badge row hides when none remain.
	 */
	private void resetNowNextProgramme()
	{
		currentProgrammeStart = 0;
		currentProgrammeEnd = 0;
		if (nowNextRow == null) return;
		nowNextRow.setVisibility(isLiveOrRadio() ? View.VISIBLE: View.GONE);
		if (!isLiveOrRadio()) return;
		nowChannelName.setText(item.title);
		nowChannelBadges.removeAllViews();
		for (String rawBadge: item.badges)
		{
			String badge = rawBadge == null ? "": rawBadge.trim();
			if (badge.isEmpty()) continue;
			TextView chip = programmeLabel(badge, 9, 0xff4df2d0, true);
			chip.setGravity(Gravity.CENTER);
			chip.setPadding(dp(6), dp(1), dp(6), dp(1));
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0x3322ddb5);
			bg.setStroke(dp(1), 0xaa00d7ac);
			bg.setCornerRadius(dp(9));
			chip.setBackground(bg);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.leftMargin = dp(4);
			nowChannelBadges.addView(chip, layout);
		}
		nowChannelBadges.setVisibility(nowChannelBadges.getChildCount() == 0 ? View.GONE: View.VISIBLE);
		nowProgrammeTitle.setText(localization.t("Programma-informatie laden..."));
		nowProgrammeTime.setText(localization.t("Nu"));
		nextProgrammeTitle.setText(localization.t("Nog niet bekend"));
		nextProgrammeTime.setText("");
		nowProgrammeProgress.setProgress(0);
		imageLoader.load(item.image, nowChannelLogo);
	}

	/**
	 * The request time is stamped before the reset, even for items without EPG, so the 10 s
	 * throttle counts from here. The serial lets onNowNextFetched drop older answers.
	 */
	private void loadNowNextProgramme()
	{
		programmeRefreshRequestedAt = System.currentTimeMillis();
		resetNowNextProgramme();
		if (!isLiveOrRadio() || item.streamId.isEmpty()) return;
		final int request = ++programmeRequestSerial;
		final String streamId = item.streamId;
		api.epg(streamId, false, token, new PlayerResultCallback(this, request, streamId, 1));
	}

	/**
	 * current becomes the last listing that contains now; next is the listing with the earliest
	 * start after now. The end falls back from stop_timestamp to end_timestamp. Example: at now
	 * 1000, listings 900-1100, 1200-1300 and 1100-1200 give current 900-1100 and next 1100-1200.
	 * Titles go through EpgText.decode and fall back to name, then a fixed text.
	 */
	static void onNowNextFetched(NativePlayerActivity activity, int request, String streamId, JSONObject result, Exception error)
	{
		activity.runOnUiThread(() ->
			{
				// Een antwoord voor een eerdere stream wordt genegeerd.
				if (request != activity.programmeRequestSerial || activity.item == null || !streamId.equals(activity.item.streamId)) return;
				JSONArray programs = result == null ? null: result.optJSONArray("epg_listings");
				long now = System.currentTimeMillis() / 1000;
				JSONObject current = null, next = null;
				if (programs != null)
					for (int i = 0; i < programs.length(); i++)
					{
						JSONObject program = programs.optJSONObject(i);
						if (program == null) continue;
						long start = program.optLong("start_timestamp", 0);
						long end = program.optLong("stop_timestamp", program.optLong("end_timestamp", 0));
						if (start <= now && end > now) current = program;
						else if (start > now && (next == null || start < next.optLong("start_timestamp", Long.MAX_VALUE)))
							next = program;
					}
				if (current != null)
				{
					activity.currentProgrammeStart = current.optLong("start_timestamp", 0);
					activity.currentProgrammeEnd = current.optLong("stop_timestamp", current.optLong("end_timestamp", 0));
					activity.nowProgrammeTitle.setText(EpgText.decode(current.optString("title", current.optString("name", "Live uitzending"))));
					activity.nowProgrammeTime.setText(activity.programmeTime(activity.currentProgrammeStart, activity.currentProgrammeEnd, true));
				}
				else
				{
					activity.nowProgrammeTitle.setText(activity.localization.t("Live uitzending"));
					activity.nowProgrammeTime.setText(activity.localization.t("Nu op TV"));
				}
				if (next != null)
				{
					long start = next.optLong("start_timestamp", 0);
					long end = next.optLong("stop_timestamp", next.optLong("end_timestamp", 0));
					activity.nextProgrammeTitle.setText(EpgText.decode(next.optString("title", next.optString("name", "Volgend programma"))));
					activity.nextProgrammeTime.setText(activity.programmeTime(start, end, false));
				}
				else
				{
					activity.nextProgrammeTitle.setText(activity.localization.t("Nog niet bekend"));
					activity.nextProgrammeTime.setText("");
				}
				activity.updateNowProgrammeProgress();
				activity.showControls();
			});
	}

	/**
	 * Formats epoch seconds as HH:mm in the device time zone. With remaining, the minutes left
	 * round up, so 61 s left gives 2 min, and an end already past gives 0 min.
	 */
	private String programmeTime(long s, long e, boolean remaining)
	{
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.forLanguageTag("nl-NL"));
		String time = format.format(new Date(s * 1000)) + " - " + format.format(new Date(e * 1000));
		if (!remaining) return time;
		long mins = Math.max(0, (e - System.currentTimeMillis() / 1000 + 59) / 60);
		return time + " \u00b7 nog " + mins + " min";
	}

	private boolean isLiveOrRadio()
	{
		return item != null && ("live".equals(item.kind) || "radio".equals(item.kind));
	}

	/**
	 * Movie and series items; only these use mediaTimeOffset and the saved duration.
	 */
	private boolean isMediaContent()
	{
		return item != null && ("series".equals(item.kind) || "movies".equals(item.kind) || "movie".equals(item.kind));
	}

	private static boolean isMovieKind(String kind)
	{
		return "movie".equals(kind) || "movies".equals(kind);
	}

	/**
	 * Reads a number of seconds and clamps it to 1..300; missing, NaN or infinite values give the
	 * fallback. Example: 0.5 truncates to 0 and becomes 1, and 999 becomes 300.
	 */
	private static int postPlaySeconds(JSONObject playback, String key, int fallback)
	{
		double raw = playback == null ? fallback: playback.optDouble(key, fallback);
		return Double.isFinite(raw) ? Math.max(1, Math.min(300, (int)raw)): fallback;
	}

	/**
	 * Series only. Finds the current item by streamId in the visible queue, or in up to 5000
	 * database items, and returns the one after it; the last item or one not in the queue gives
	 * null.
	 */
	private NativeItem nextSeriesItem()
	{
		if (!"series".equals(item.kind)) return null;
		List<NativeItem> queue = visibleQueue.isEmpty() ? database.items(queueKind, queueCountry, queueGroup, 5000): visibleQueue;
		for (int i = 0; i + 1 < queue.size(); i++)
			if (queue.get(i).streamId.equals(item.streamId)) return queue.get(i + 1);
		return null;
	}

	/**
	 * Items without a streamId are skipped, and a parse error leaves the items read so far in the
	 * queue.
	 */
	private void parseVisibleQueue(String json)
	{
		if (json.isEmpty()) return;
		try
		{
			JSONArray values = new JSONArray(json);
			for (int i = 0; i < values.length(); i++)
			{
				JSONObject value = values.optJSONObject(i);
				if (value == null) continue;
				NativeItem visibleItem = NativeItem.fromJson(value);
				if (!visibleItem.streamId.isEmpty()) visibleQueue.add(visibleItem);
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "Visible queue kon niet worden gelezen", e);
		}
	}

	private ImageButton controlButton(int icon, String n, View.OnClickListener l)
	{
		ImageButton b = new ImageButton(this);
		b.setImageResource(icon);
		b.setContentDescription(n);
		b.setColorFilter(Color.WHITE);
		b.setBackgroundResource(R.drawable.focus_card);
		b.setPadding(dp(14), dp(12), dp(14), dp(12));
		b.setFocusable(true);
		b.setOnClickListener(l);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(58), dp(52));
		lp.leftMargin = dp(5);
		lp.rightMargin = dp(5);
		b.setLayoutParams(lp);
		return b;
	}

	private TextView controlLabel(String v)
	{
		TextView t = new TextView(this);
		t.setText(v);
		t.setTextColor(Color.WHITE);
		t.setTextSize(15);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	/**
	 * Converts density-independent pixels to pixels with rounding; at density 2.0, dp(28) is 56.
	 */
	private int dp(int v)
	{
		return Math.round(v * getResources().getDisplayMetrics().density);
	}

	/**
	 * Cancels a running fade so the panel is fully opaque again, then restarts the 4.2 s hide
	 * timer.
	 */
	private void showControls()
	{
		if (controls == null) return;
		controls.animate().cancel();
		controls.setAlpha(1);
		controls.setVisibility(View.VISIBLE);
		scheduleControlsTimeout();
	}
	private void scheduleControlsTimeout()
	{
		scheduleControlsTimeout(4200);
	}
	private void scheduleControlsTimeout(long delayMs)
	{
		heartbeat.removeCallbacks(controlsTimeout);
		heartbeat.postDelayed(controlsTimeout, delayMs);
	}
	private void fadeOutControls()
	{
		// Alleen verbergen tijdens afspelen; anders later opnieuw proberen.
		if (controls != null && player != null && ((BasePlayer) player).g())
		{
			controls.animate().alpha(0).setDuration(180).withEndAction(() ->
				{
					controls.setVisibility(View.GONE);
				}).start();
			return;
		}
		// While not playing it retries every 800 ms; once the player is gone or playback stopped
		// nothing is scheduled until showControls runs again.
		if (controls != null && player != null && !stopped)
			scheduleControlsTimeout(800);
	}
	/**
	 * Runs every 500 ms from progressTask. For a playing live stream it first ends the live
	 * catch-up near the live edge; then it updates the play icon, bar and times, the programme
	 * progress and the post-play panel.
	 */
	private void updateControls()
	{
		if (player == null || timeline == null) return;
		if (loadControl != null && item != null && "live".equals(item.kind) && ((BasePlayer) player).g())
		{
			BasePlayer basePlayer = (BasePlayer) player;
			s.S_2 liveWindow = basePlayer.a;
			ExoPlayerImpl impl = (ExoPlayerImpl) basePlayer;
			long liveOffset;
			Timeline t = impl.w();
			// An empty timeline, or a window field equal to -9223372036854775807L, leaves
			// liveOffset at that same value, which the check below skips.
			if (t.p() || t.m(impl.t(), liveWindow, 0L).f == -9223372036854775807L)
				liveOffset = -9223372036854775807L;
			else
			{
				long edge = Util.x(liveWindow.g) - liveWindow.f;
				impl.W();
				liveOffset = edge - impl.q(impl.h0);
			}
			// Binnen 15 s van de live-rand is de inhaalslag klaar.
			if (liveOffset != -9223372036854775807L && liveOffset <= 15000) loadControl.finishLiveCatchup();
		}
		progressRow.setVisibility(item != null && "live".equals(item.kind) ? View.GONE: View.VISIBLE);
		boolean playing = ((BasePlayer) player).g();
		playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause: android.R.drawable.ic_media_play);
		long d = sourceDuration();
		long p = sourcePosition();
		// The bar is enabled only for seekable content with a known length. Example: position
		// 900,000 of 3,600,000 ms sets progress 250, and the min holds it at 1000 when the
		// position runs past the length.
		boolean seekable = ((BasePlayer) player).f() && d > 0;
		timeline.setEnabled(seekable);
		if (!userSeeking)
		{
			timeline.setProgress(seekable ? (int)Math.min(1000, p * 1000 / d): 0);
			currentTime.setText(formatTime(p));
		}
		// Without a known length the total label shows Live.
		totalTime.setText(seekable ? formatTime(d): "Live");
		updateNowProgrammeProgress();
		updatePostPlay();
	}

	/**
	 * Fills the bar in permille of the programme and refreshes the minutes left. Example: start
	 * 1000, end 4600 and now 1900 give 250. A programme that has ended triggers a reload instead.
	 */
	private void updateNowProgrammeProgress()
	{
		if (nowProgrammeProgress == null || currentProgrammeEnd <= currentProgrammeStart) return;
		long now = System.currentTimeMillis() / 1000;
		if (now >= currentProgrammeEnd)
		{
			// Programma verlopen: opnieuw laden, hoogstens eens per 10 s.
			if (System.currentTimeMillis() - programmeRefreshRequestedAt > 10000L) loadNowNextProgramme();
			return;
		}
		nowProgrammeProgress.setProgress((int)Math.max(0, Math.min(1000L, (now - currentProgrammeStart) * 1000L / (currentProgrammeEnd - currentProgrammeStart))));
		nowProgrammeTime.setText(programmeTime(currentProgrammeStart, currentProgrammeEnd, true));
	}

	/**
	 * The panel sits at the bottom right, 135 dp above the bottom edge; its two buttons use
	 * PlayerClickListener codes 1 and 0.
	 */
	private void buildPostPlay(FrameLayout root)
	{
		postPlayPanel = new LinearLayout(this);
		postPlayPanel.setOrientation(LinearLayout.HORIZONTAL);
		postPlayPanel.setPadding(dp(16), dp(16), dp(16), dp(16));
		postPlayPanel.setBackgroundColor(0xee10211c);
		postPlayPanel.setVisibility(View.GONE);
		postPlayArtwork = new ImageView(this);
		postPlayArtwork.setScaleType(ImageView.ScaleType.CENTER_CROP);
		postPlayPanel.addView(postPlayArtwork, new LinearLayout.LayoutParams(dp(64), dp(96)));
		LinearLayout text = new LinearLayout(this);
		text.setOrientation(LinearLayout.VERTICAL);
		text.setPadding(dp(12), 0, 0, 0);
		postPlayTitle = programmeLabel("", 17, 0xffffffff, true);
		postPlayTitle.setSingleLine(false);
		postPlayTitle.setMaxLines(2);
		postPlayCountdown = programmeLabel("", 13, 0xff4df2d0, false);
		postPlayButton = new Button(this);
		postPlayButton.setText(localization.t("Volgende aflevering"));
		postPlayButton.setBackgroundResource(R.drawable.focus_card);
		postPlayButton.setTextColor(Color.WHITE);
		postPlayButton.setOnClickListener(new PlayerClickListener(this, 1));
		Button watchButton = new Button(this);
		watchButton.setText(localization.t("Aflevering uitkijken"));
		watchButton.setBackgroundResource(R.drawable.focus_card);
		watchButton.setTextColor(Color.WHITE);
		watchButton.setOnClickListener(new PlayerClickListener(this, 0));
		text.addView(postPlayTitle);
		text.addView(postPlayCountdown);
		text.addView(postPlayButton);
		text.addView(watchButton);
		postPlayPanel.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(dp(390), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		l.setMargins(dp(24), dp(24), dp(24), dp(135));
		root.addView(postPlayPanel, l);
	}

	/**
	 * Marks the panel dismissed before stepping, so when step finds no next item the panel stays
	 * away; a successful step runs prepare, which clears the flag for the new episode.
	 */
	static void onPostPlayNextClick(NativePlayerActivity activity, View v)
	{
		activity.postPlayDismissed = true;
		activity.step(1);
	}

	/**
	 * Keeps watching the current episode: the panel stays hidden for the rest of this attempt and
	 * focus returns to the controls.
	 */
	static void onPostPlayWatchClick(NativePlayerActivity activity, View v)
	{
		activity.postPlayDismissed = true;
		activity.postPlayPanel.setVisibility(View.GONE);
		activity.showControls();
		activity.playPauseButton.requestFocus();
	}

	/**
	 * Shows the next-episode panel near the end of a stream whose length is fully known. remaining
	 * is z() minus u(); the panel needs it within postPlayShowSeconds, a next item, no dismissal,
	 * no seek in progress, and then a second reading from the player state of at least z() minus
	 * 250. The countdown shows only within postPlayCountdownSeconds and rounds up: 14,200 ms gives
	 * 15 s. Focus moves to the button only when the panel first appears.
	 */
	private void updatePostPlay()
	{
		if (postPlayPanel == null || player == null) return;
		long remaining = ((ExoPlayerImpl) player).z() - ((ExoPlayerImpl) player).u();
		boolean visible = !stopped && postPlayNext != null && !postPlayDismissed && !userSeeking && mediaPlaybackComplete() && remaining > 0 && remaining <= postPlayShowSeconds * 1000L;
		if (visible)
		{
			ExoPlayerImpl current = (ExoPlayerImpl) player;
			current.W();
			long position;
			if (current.E())
			{
				z.Y info = current.h0;
				position = info.k.equals(info.b) ? Util.W(current.h0.q): current.z();
			}
			else
				position = current.p();
			visible = position >= ((ExoPlayerImpl) player).z() - 250;
		}
		boolean wasVisible = postPlayPanel.getVisibility() == View.VISIBLE;
		postPlayPanel.setVisibility(visible ? View.VISIBLE: View.GONE);
		postPlayCountdown.setVisibility(visible && remaining <= postPlayCountdownSeconds * 1000L ? View.VISIBLE: View.GONE);
		if (visible)
			postPlayCountdown.setText(localization.t("Volgende aflevering") + " \u00b7 " + ((remaining + 999) / 1000) + " s");
		if (visible && !wasVisible) postPlayButton.requestFocus();
	}

	/**
	 * Whole-source length in ms. Non-media returns z(), at least 0. Media adds mediaTimeOffset
	 * once the length is fully known, so 3,000,000 plus a 600,000 offset gives 3,600,000; before
	 * that it falls back to item.playbackDuration.
	 */
	private long sourceDuration()
	{
		if (player == null) return 0;
		if (!isMediaContent()) return Math.max(0, ((ExoPlayerImpl) player).z());
		if (mediaPlaybackComplete() && ((ExoPlayerImpl) player).z() > 0) return ((ExoPlayerImpl) player).z() + mediaTimeOffset;
		return Math.max(0, (long) item.playbackDuration);
	}
	/**
	 * Player position, at least 0, plus mediaTimeOffset, so it is whole-source time; 0 without a
	 * player.
	 */
	private long sourcePosition()
	{
		return player == null ? 0: Math.max(0, ((ExoPlayerImpl) player).u()) + mediaTimeOffset;
	}
	/**
	 * Calls T(1, ...) with the opposite of g(), then refreshes the icon at once instead of waiting
	 * for progressTask and restarts the hide timer.
	 */
	private void togglePlayPause()
	{
		if (player == null) return;
		ExoPlayerImpl impl = (ExoPlayerImpl) player;
		if (((BasePlayer) player).g())
		{
			impl.W();
			impl.T(1, false);
		}
		else
		{
			impl.W();
			impl.T(1, true);
		}
		updateControls();
		showControls();
	}

	/**
	 * Moves in whole-source time, clamped at 0 and, when the length is known, at the end. Example:
	 * at 5,000 ms, back 10 s goes to 0; forward 30 s from 3,590,000 of 3,600,000 stops at
	 * 3,600,000.
	 */
	private void seekBy(long delta)
	{
		if (player == null || !((BasePlayer) player).f()) return;
		long d = sourceDuration();
		long p = Math.max(0, sourcePosition() + delta);
		seekSourcePosition(d > 0 ? Math.min(d, p): p);
		showControls();
	}

	/**
	 * Bij serverremux buiten het huidige segment wordt de stream opnieuw
	 * opgebouwd vanaf de gevraagde positie; anders wordt binnen de stream gezocht.
	 */
	private void seekSourcePosition(long target)
	{
		long local = target - mediaTimeOffset;
		if (usesServerRemux() && isMediaContent() && (local < 0 || local >= ((ExoPlayerImpl) player).z()))
		{
			// Rebuild path: progress is saved and the server session stopped first, then the
			// target becomes playbackPosition so prepareMedia starts the new stream there as its
			// offset; the duration is kept so sourceDuration can show the full length until the
			// new stream's length is known. Targets inside the current stream seek within it,
			// clamped at 0.
			saveProgress();
			sendPlayback("stop");
			item.playbackPosition = target;
			item.playbackDuration = sourceDuration();
			prepare();
			return;
		}
		((BasePlayer) player).i(5, Math.max(0, local));
	}

	/**
	 * Volume is only 0 or 1; the change is sent on only when it differs from impl.Z, and the icon
	 * follows muted.
	 */
	private void toggleMute()
	{
		if (player == null) return;
		muted = !muted;
		float volume = muted ? 0 : 1;
		ExoPlayerImpl impl = (ExoPlayerImpl) player;
		impl.W();
		float clamped = Util.g(volume, 0.0F, 1.0F);
		if (impl.Z != clamped)
		{
			impl.Z = clamped;
			impl.l.m.a(32, clamped).b();
			impl.m.e(22, new z.s_2(clamped));
		}
		muteButton.setImageResource(muted? android.R.drawable.ic_lock_silent_mode: android.R.drawable.ic_lock_silent_mode_off);
		showControls();
	}

	/**
	 * Every key press first shows the controls. Back, play/pause and next/previous, also channel
	 * up/down, are handled here; other keys go on so the d-pad can move focus and press buttons.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		if (e.getAction() == KeyEvent.ACTION_DOWN)
		{
			showControls();
			switch (e.getKeyCode())
			{
				case KeyEvent.KEYCODE_BACK:
					stopPlayback();
					finish();
					return true;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					togglePlayPause();
					return true;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
				case KeyEvent.KEYCODE_CHANNEL_UP:
					step(1);
					return true;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				case KeyEvent.KEYCODE_CHANNEL_DOWN:
					step(-1);
					return true;
			}
		}return super.dispatchKeyEvent(e);
	}

	/**
	 * Moves through the visible or database queue. The current item is found by id or by a
	 * non-empty streamId, else index 0 is used; the target is clamped, so at either end nothing
	 * happens, e.g. a 5-item queue at index 4 with +1 stays at 4. A recording is stopped, and
	 * progress and stop are reported before item is replaced, since both read it.
	 */
	private void step(int direction)
	{
		List<NativeItem> queue = visibleQueue.isEmpty() ? database.items(queueKind, queueCountry, queueGroup, 5000): visibleQueue;
		if (queue.isEmpty()) return;
		int index = 0;
		for (int i = 0; i < queue.size(); i++)
		{
			NativeItem queued = queue.get(i);
			if (queued.id.equals(item.id) || !queued.streamId.isEmpty() && queued.streamId.equals(item.streamId))
			{
				index = i; break;
			}
		}
		int next = Math.max(0, Math.min(queue.size() - 1, index + direction));
		if (next == index) return;
		if (recordings.isRecording()) recordings.stop();
		recordButton.setAlpha(1f);
		saveProgress();
		sendPlayback("stop");
		item = queue.get(next);
		resetNowNextProgramme();
		message.setVisibility(View.VISIBLE);
		message.setText(item.title);
		prepare();
	}

	/**
	 * Stores progress as a 0..1 fraction under kind:id, for episodes also under series:seriesId,
	 * plus a last_playback JSON; nothing is saved at position 0. Example: 3,500,000 of 3,600,000
	 * ms gives about 0.972 and finished true when the length is fully known. A JSON error only
	 * skips last_playback.
	 */
	private void saveProgress()
	{
		if (player == null) return;
		long position = sourcePosition();
		if (position <= 0) return;
		long duration = sourceDuration();
		float progress = duration > 0 ? Math.max(0f, Math.min(1f, (float)position / duration)): 0f;
		SharedPreferences.Editor editor = getSharedPreferences("playback_progress", MODE_PRIVATE).edit();
		editor.putFloat(item.kind + ":" + item.id, progress);
		if ("series".equals(item.kind) && !item.seriesId.isEmpty()) editor.putFloat("series:" + item.seriesId, progress);
		try
		{
			JSONObject lastPlayback = new JSONObject();
			lastPlayback.put("item", item.toJson());
			lastPlayback.put("position", position);
			lastPlayback.put("duration", duration);
			lastPlayback.put("finished", mediaPlaybackComplete() && progress >= 0.95f);
			editor.putString("last_playback", lastPlayback.toString());
		}
		catch (Exception ignored)
		{}
		editor.apply();
	}

	/**
	 * Live only. Alpha 0.55 marks an active recording, and stopping reports whether any video was
	 * stored. The message hides again after 2.2 s.
	 */
	private void toggleRecording()
	{
		if (!"live".equals(item.kind)) return;
		if (recordings.isRecording())
		{
			NativeItem completed = recordings.stop();
			recordButton.setAlpha(1f);
			message.setVisibility(View.VISIBLE);
			message.setText(completed == null ? "De opname bevatte nog geen videodata.": "Opname lokaal bewaard.");
		}
		else if (recordings.start(item))
		{
			recordButton.setAlpha(.55f);
			message.setVisibility(View.VISIBLE);
			message.setText("Opname gestart.");
		}
		else
		{
			message.setVisibility(View.VISIBLE);
			message.setText("De opname kon niet worden gestart.");
		}
		message.postDelayed(() ->
			{
				message.setVisibility(View.GONE);
			}, 2200);
		showControls();
	}

	/**
	 * Used when an attempt starts or stops: drops pending subtitle work and choices. Unlike
	 * clearActiveSubtitle it leaves subtitleManuallyDisabled false, so the preferred language may
	 * apply again, and it does not touch the player.
	 */
	private void resetSubtitleState()
	{
		subtitleRequestSerial++;
		cancelSubtitleFile();
		subtitleChoices.clear();
		activeSubtitleTrackId = activeSubtitleUrl = activeSubtitleLanguage = activeSubtitleLabel = "";
		subtitleManuallyDisabled = false;
	}

	/**
	 * The serial bump makes a finished download be ignored even when cancel cannot interrupt it;
	 * rendering stops and the view is emptied.
	 */
	private void cancelSubtitleFile()
	{
		subtitleFileSerial++;
		if (subtitleFileTask != null) subtitleFileTask.cancel(true);
		subtitleFileTask = null;
		externalSubtitles = null;
		heartbeat.removeCallbacks(subtitleRenderTask);
		if (externalSubtitleView != null) externalSubtitleView.setCues(Collections.emptyList());
	}

	/** Laadt het gekozen ondertitelbestand op de achtergrond. */
	private void loadExternalSubtitles()
	{
		cancelSubtitleFile();
		// Serial, URL and track id are captured after the cancel, so the result is tied to this
		// request only.
		final int serial = subtitleFileSerial;
		final String url = activeSubtitleUrl;
		final String trackId = activeSubtitleTrackId;
		subtitleFileTask = subtitleFiles.submit(new PlayerActionRunnable(this, trackId, serial, url));
	}

	/**
	 * Runs on the subtitleFiles thread; success and failure both go back to the UI thread with the
	 * serial and track id.
	 */
	static void loadExternalSubtitleFile(NativePlayerActivity activity, String trackId, int serial, String url)
	{
		try
		{
			final ExternalSubtitles loaded = ExternalSubtitles.load(url);
			activity.runOnUiThread(new PlayerActionRunnable(activity, serial, trackId, loaded, 0));
		}
		catch (Exception error)
		{
			activity.runOnUiThread(new PlayerActionRunnable(activity, serial, trackId, error, 4));
		}
	}

	/**
	 * Applied only when not stopped, the serial is current and the track is still active. The
	 * player's own text tracks are turned off so cues come only from externalSubtitleView, then
	 * the render loop starts.
	 */
	static void onExternalSubtitleLoaded(NativePlayerActivity activity, int serial, String trackId, ExternalSubtitles loaded)
	{
		if (activity.stopped || serial != activity.subtitleFileSerial || !trackId.equals(activity.activeSubtitleTrackId)) return;
		activity.externalSubtitles = loaded;
		if (activity.player != null)
		{
			ExoPlayerImpl impl = (ExoPlayerImpl) activity.player;
			M.j textOff = new M.j(impl.D());
			textOff.g(3, true);
			impl.P(new M.k_2(textOff));
		}
		activity.hideSubtitlePreparation();
		activity.heartbeat.post(activity.subtitleRenderTask);
		Log.i(TAG, "External subtitle cues ready");
	}

	/**
	 * A stale failure is ignored; a current one switches subtitles off as a manual choice would,
	 * and shows a toast.
	 */
	static void onExternalSubtitleLoadFailed(NativePlayerActivity activity, int serial, String trackId, Exception error)
	{
		if (activity.stopped || serial != activity.subtitleFileSerial || !trackId.equals(activity.activeSubtitleTrackId)) return;
		activity.clearActiveSubtitle();
		activity.hideSubtitlePreparation();
		Toast.makeText(activity, "Ondertitels konden niet worden gelezen. Kies ze opnieuw.", Toast.LENGTH_LONG).show();
		Log.w(TAG, "External subtitle load failed: " + error.getClass().getSimpleName());
	}

	/**
	 * Item 0 is Uit and the others follow subtitleChoices, so a pick maps to index which minus 1.
	 * Tracks neither ready nor carrying a URL get a preparing suffix; the active track is
	 * preselected, else Uit.
	 */
	private void showSubtitleDialog()
	{
		if (!supportsServerSubtitles())
		{
			new AlertDialog.Builder(this).setTitle("Ondertitels").setMessage("Voor deze stream zijn geen afzonderlijke ondertitels beschikbaar.").setPositiveButton("Sluiten", null).setOnDismissListener(d ->
				{
					showControls();
				}).show();
			return;
		}
		if (subtitleChoices.isEmpty())
		{
			new AlertDialog.Builder(this).setTitle("Ondertitels").setMessage("Er zijn nog geen bruikbare ondertitels gevonden voor deze titel.").setPositiveButton("Opnieuw controleren", (dialog, which) -> loadSubtitleTracks(streamExtension)).setNegativeButton("Sluiten", null).setOnDismissListener(d ->
				{
					showControls();
				}).show();
			return;
		}
		String[] labels = new String[subtitleChoices.size() + 1];
		labels[0] = "Uit";
		int selected = 0;
		for (int i = 0; i < subtitleChoices.size(); i++)
		{
			SubtitleChoice choice = subtitleChoices.get(i);
			labels[i + 1] = choice.label + (choice.ready || !choice.url.isEmpty() ? "": " voorbereiden...");
			if (choice.id.equals(activeSubtitleTrackId)) selected = i + 1;
		}
		new AlertDialog.Builder(this).setTitle("Ondertitels").setSingleChoiceItems(labels, selected, (dialog, which) ->
			{
				dialog.dismiss();
				if (which <= 0) clearActiveSubtitle();
				else selectSubtitleTrack(subtitleChoices.get(which - 1), false, 0);
				showControls();
			}).setNegativeButton("Annuleren", null).show();
	}

	/**
	 * Movies (movies items map to movie in playbackKind), series and catch-up; decides the
	 * subtitle button and whether the list is requested.
	 */
	private boolean supportsServerSubtitles()
	{
		return "movie".equals(playbackKind()) || "series".equals(item.kind) || "catchup".equals(item.kind);
	}

	/**
	 * Lists audioChoices with the one flagged selected checked; a manual pick sets
	 * normalAudioOverrideApplied before the override is applied.
	 */
	private void showAudioTrackDialog()
	{
		if (audioChoices.isEmpty())
		{
			new AlertDialog.Builder(this).setTitle("Audiotrack").setMessage("Voor deze stream zijn geen afzonderlijke audiotracks beschikbaar.").setPositiveButton("Sluiten", null).setOnDismissListener(d ->
				{
					showControls();
				}).show();
			return;
		}
		String[] labels = new String[audioChoices.size()];
		int selected = 0;
		for (int i = 0; i < audioChoices.size(); i++)
		{
			AudioChoice choice = audioChoices.get(i);
			labels[i] = choice.label;
			if (choice.selected) selected = i;
		}
		new AlertDialog.Builder(this).setTitle("Audiotrack").setSingleChoiceItems(labels, selected, (dialog, which) ->
			{
				if (which >= 0 && which < audioChoices.size())
				{
					normalAudioOverrideApplied = true;
					selectAudioTrack(audioChoices.get(which));
				}
				dialog.dismiss();
				showControls();
			}).setNegativeButton("Annuleren", null).show();
	}

	/**
	 * Maps movies to movie; every other kind, recording and radio included, goes out unchanged.
	 */
	private String playbackKind()
	{
		if ("recording".equals(item.kind)) return "recording";
		return "movies".equals(item.kind) ? "movie": "radio".equals(item.kind) ? "radio": item.kind;
	}

	private String unavailablePlaybackMessage()
	{
		if (item != null && ("series".equals(item.kind) || "series_episode".equals(item.kind))) return localization.t("Deze serieaflevering is niet beschikbaar.");
		if (item != null && ("movie".equals(item.kind) || "movies".equals(item.kind))) return localization.t("Deze film is niet beschikbaar.");
		return localization.t("Deze stream kan nu niet worden afgespeeld.");
	}
	/**
	 * Recordings and radio with a direct URL are never HLS; otherwise any server remux, an m3u8
	 * extension or catch-up is. Example: a movie with extension mkv gets remux and so plays as
	 * HLS.
	 */
	private boolean usesHls()
	{
		if ("recording".equals(item.kind)) return false;
		if ("radio".equals(item.kind) && !item.directStreamUrl.isEmpty()) return false;
		return usesServerRemux() || "m3u8".equals(streamExtension) || "catchup".equals(item.kind);
	}
	/**
	 * Every adaptive variant starts with abr, e.g. abr480 from prepare.
	 */
	private boolean usesServerRemux()
	{
		return streamExtension.startsWith("abr") || "remux".equals(streamExtension) || "audiofix".equals(streamExtension) || "mkv".equals(streamExtension) || "avi".equals(streamExtension) || "wmv".equals(streamExtension) || "flv".equals(streamExtension);
	}

	/**
	 * The description follows the count: more than one track, exactly one, or none.
	 */
	private void updateAudioTrackButton()
	{
		if (audioTrackButton == null) return;
		// De knop blijft altijd zichtbaar; zonder keuze wordt hij gedimd.
		audioTrackButton.setVisibility(View.VISIBLE);
		audioTrackButton.setAlpha(audioChoices.isEmpty() ? 0.68f: 1f);
		audioTrackButton.setContentDescription(audioChoices.size() > 1 ? "Audiotrack kiezen": audioChoices.size() == 1 ? "Actieve audiotrack bekijken": "Geen afzonderlijke audiotracks beschikbaar");
	}

	/**
	 * Shown only where server subtitles exist, dimmed when there are no choices, and the
	 * description names the active label.
	 */
	private void updateSubtitleButton()
	{
		if (subtitleButton == null) return;
		subtitleButton.setVisibility(supportsServerSubtitles() ? View.VISIBLE: View.GONE);
		subtitleButton.setAlpha(subtitleChoices.isEmpty() ? 0.68f: 1f);
		subtitleButton.setContentDescription(activeSubtitleTrackId.isEmpty() ? "Ondertitels kiezen": "Ondertitels: " + activeSubtitleLabel);
	}

	/**
	 * Reports an action for the current item with the attempt's token and session; recordings and
	 * a missing token send nothing. Generation and session are captured now, so a heartbeat answer
	 * that arrives after a switch cannot stop the new attempt. Only a blocked-access answer to a
	 * heartbeat stops playback.
	 */
	private void sendPlayback(String action)
	{
		if (item == null || "recording".equals(item.kind)) return;
		if (token != null && !token.isEmpty() && item != null)
		{
			final int generation = playbackGeneration;
			final String playbackSession = playbackSessionId;
			api.playback(action, item.streamId, playbackKind(), item.title, token, playbackSessionId,
				(result, error) -> runOnUiThread(() ->
					{
						// Een geblokkeerde toegang tijdens een heartbeat stopt het afspelen.
						if ("heartbeat".equals(action) && isPlaybackAttemptActive(generation, playbackSession) && error instanceof NativeApi.AccessBlockedException)
						{
							stopPlayback();
							message.setVisibility(View.VISIBLE);
							message.setText(error.getMessage());
						}
					}));
		}
	}

	/**
	 * Runs once per attempt because of the stopped check. The generation bump voids pending
	 * callbacks; saveProgress runs before the release because it reads the player, and
	 * sendPlayback before the session id is cleared because it sends that id.
	 */
	private void stopPlayback()
	{
		if (stopped) return;
		stopped = true;
		playbackGeneration++;
		resetSubtitleState();
		heartbeat.removeCallbacks(heartbeatTask);
		heartbeat.removeCallbacks(progressTask);
		heartbeat.removeCallbacks(controlsTimeout);
		if (recordings != null && recordings.isRecording())
		{
			recordings.stop();
			recordButton.setAlpha(1f);
		}
		saveProgress();
		sendPlayback("stop");
		playbackSessionId = "";
		releasePlayerOnly();
	}

	/**
	 * Stop report for an attempt that is no longer current; the answer is ignored.
	 */
	private void stopPlaybackSession(String playbackSession, String id, String kind, String title)
	{
		if (token == null || token.isEmpty() || playbackSession == null || playbackSession.isEmpty()) return;
		api.playback("stop", id, kind, title, token, playbackSession, (ignored, error) ->
			{
			});
	}
	/**
	 * Tears the current player down through its own fields, then clears player and loadControl, so
	 * every later player == null check treats playback as gone.
	 */
	private void releasePlayerOnly()
	{
		if (player == null) return;
		ExoPlayerImpl old = (ExoPlayerImpl) player;
		old.W();
		old.R(null);
		ImmutableList noCues = ImmutableList.of();
		old.b0 = new CueGroup(noCues);
		ExoPlayerImpl released = (ExoPlayerImpl) player;
		StringBuilder builder = new StringBuilder("Release ")
			.append(Integer.toHexString(System.identityHashCode(released))).append(" [AndroidXMedia3/1.6.1] [")
			.append(Util.b).append("] [");
		String modules;
		synchronized (s.A_2.class)
		{
			modules = s.A_2.b;
		}
		a_2.s("ExoPlayerImpl", builder.append(modules).append("]").toString());
		released.W();
		released.B.b();
		released.C.c(false);
		released.D.c(false);
		z.F_2 internal = released.l;
		boolean internalReleased;
		synchronized (internal)
		{
			// Counts as released when J_3 is already set or the thread of o is no longer alive;
			// otherwise m.e(7) and w0 run first and J_3 is read again.
			if (!internal.J_3 && internal.o.getThread().isAlive())
			{
				internal.m.e(7);
				internal.w0(new J.p_2(5, internal), internal.A);
				internalReleased = internal.J_3;
			}
			else
				internalReleased = true;
		}
		if (!internalReleased)
			released.m.e(10, new k_2(19));
		released.m.d();
		released.j.a.removeCallbacksAndMessages(null);
		N.e_2 bandwidthMeter = released.u_3;
		A.k_2 analytics = released.s_3;
		CopyOnWriteArrayList<N.d_2> listeners = ((h_2) bandwidthMeter).c.f;
		// Removing inside the loop works because a CopyOnWriteArrayList iterator walks a snapshot;
		// each listener whose b is the analytics collector gets c set and is removed.
		for (N.d_2 listener: listeners)
			if (listener.b == analytics)
			{
				listener.c = true;
				listeners.remove(listener);
			}
		z.Y info = released.h0;
		if (info.p)
			released.h0 = info.a();
		z.Y idle = ExoPlayerImpl.F(released.h0, 1);
		released.h0 = idle;
		z.Y reset = idle.c(idle.b);
		released.h0 = reset;
		reset.q = reset.s_3;
		released.h0.r = 0L;
		A.k_2 collector = released.s_3;
		v.s_2 handler = collector.h;
		a_2.j(handler);
		handler.c(new A.g_2(0, collector));
		released.L();
		Surface surface = released.R;
		// A stored surface is released and the field cleared.
		if (surface != null)
		{
			surface.release();
			released.R = null;
		}
		released.b0 = CueGroup.b;
		player = null;
		loadControl = null;
	}
	/**
	 * Names the main languages in Dutch; empty or und gives Origineel and any other code is shown
	 * upper-case. Example: en-US gives Engels, ita gives ITA.
	 */
	private static String languageName(String code)
	{
		code = safe(code).toLowerCase(Locale.ROOT);
		if (code.startsWith("nl") || "dut".equals(code)) return "Nederlands";
		if (code.startsWith("en") || "eng".equals(code)) return "Engels";
		if (code.startsWith("de") || "ger".equals(code) || "deu".equals(code)) return "Duits";
		if (code.startsWith("fr") || "fre".equals(code) || "fra".equals(code)) return "Frans";
		if (code.startsWith("es") || "spa".equals(code)) return "Spaans";
		return code.isEmpty() || "und".equals(code) ? "Origineel": code.toUpperCase(Locale.ROOT);
	}
	/**
	 * Names track types 1 to 3 for logs; other values print as numbers.
	 */
	static String trackTypeName(int type)
	{
		if (type == 2) return "video";
		if (type == 1) return "audio";
		if (type == 3) return "text";
		return String.valueOf(type);
	}
	/**
	 * Examples: a movie with extension MKV gives remux, an episode without extension gives mp4, a
	 * live channel without extension gives m3u8, and catch-up always gives remux.
	 */
	private static String initialPlaybackExtension(NativeItem item)
	{
		// Films en series in containers die de speler niet direct afspeelt, gaan via serverremux.
		if ("catchup".equals(item.kind)) return "remux";
		String raw = safe(item.extension).toLowerCase();
		if (raw.isEmpty()) raw = isMovieKind(item.kind) || "series".equals(item.kind) ? "mp4": "m3u8";
		if ((isMovieKind(item.kind) || "series".equals(item.kind)) && ("mkv".equals(raw) || "avi".equals(raw) || "wmv".equals(raw) || "flv".equals(raw))) return "remux";
		return raw;
	}
	/**
	 * Null becomes the empty string; any other value is returned as is.
	 */
	static String safe(String v)
	{
		return v == null ? "": v;
	}
	@Override
	public void onStop()
	{
		// The place reached is kept, so onRestart plays on from there, as seekSourcePosition does.
		long position = sourcePosition();
		// The values are taken before stopPlayback, which releases the player and would make
		// sourcePosition 0; both are whole-source times including mediaTimeOffset.
		if (isMediaContent() && position > 0)
		{
			item.playbackPosition = position;
			item.playbackDuration = sourceDuration();
		}
		super.onStop();
		stopPlayback();
	}
	@Override
	public void onRestart()
	{
		super.onRestart();
		// onStop released the player and its timers; coming back starts them again, as onCreate does.
		heartbeat.post(progressTask);
		showControls();
		prepare();
	}
	/**
	 * Stops before finishing; after the stop button or back already stopped, the stopped check
	 * makes this call do nothing.
	 */
	@Override
	public void finish()
	{
		stopPlayback();
		super.finish();
	}

	/**
	 * shutdownNow interrupts a subtitle download still running and rejects new ones.
	 */
	@Override
	public void onDestroy()
	{
		stopPlayback();
		subtitleFiles.shutdownNow();
		super.onDestroy();
	}

	// Members the player listener (PlaybackListener) reaches.
	static boolean isCurrentRequest(NativePlayerActivity a, int generation, String playbackSession) { return a.isPlaybackAttemptActive(generation, playbackSession); }
	static ExoPlayer getPlayer(NativePlayerActivity a) { return a.player; }
	static void updateControls(NativePlayerActivity a) { a.updateControls(); }
	// Running playback ends a run of consecutive failures.
	static void handlePlaying(NativePlayerActivity a) { a.transientRetryCount = 0; }
	static long getPendingSeekMs(NativePlayerActivity a) { return a.pendingTimelineSeekMs; }
	static Handler getHandler(NativePlayerActivity a) { return a.heartbeat; }
	static Runnable getSeekTimeout(NativePlayerActivity a) { return a.timelineSeekTimeout; }
	static void clearPendingSeek(NativePlayerActivity a) { a.pendingTimelineSeekMs = -1; }
	static void setSeeking(NativePlayerActivity a, boolean seeking) { a.userSeeking = seeking; }
	static List<AudioChoice> getAudioChoices(NativePlayerActivity a) { return a.audioChoices; }
	static String audioLabel(Format format) { return audioTrackLabel(format); }
	static boolean isDescriptive(Format format) { return isDescriptiveAudio(format); }
	static void updateAudioButton(NativePlayerActivity a) { a.updateAudioTrackButton(); }
	static NativeItem getCurrentItem(NativePlayerActivity a) { return a.item; }
	static boolean hasSwitchedAudio(NativePlayerActivity a) { return a.normalAudioOverrideApplied; }
	static void markAudioSwitched(NativePlayerActivity a) { a.normalAudioOverrideApplied = true; }
	static boolean isReleased(NativePlayerActivity a) { return a.stopped; }
	static void selectAudio(NativePlayerActivity a, AudioChoice choice) { a.selectAudioTrack(choice); }
	static boolean hasTriedAudioFix(NativePlayerActivity a) { return a.audioCompatibilityApplied; }
	static void markAudioFixTried(NativePlayerActivity a) { a.audioCompatibilityApplied = true; }
	static String getExtension(NativePlayerActivity a) { return a.streamExtension; }
	static void setExtension(NativePlayerActivity a, String extension) { a.streamExtension = extension; }
	static TextView getStatusText(NativePlayerActivity a) { return a.message; }
	/**
	 * Rebuilds media within the given generation, reusing the current session id and token.
	 */
	static void startPlayback(NativePlayerActivity a, int generation) { a.prepareMedia(generation); }
	// Timeshift is the live pause buffer of the current player.
	static boolean isTimeshiftEnabled(NativePlayerActivity a) { return a.loadControl != null; }
	static void markLivePaused(NativePlayerActivity a) { a.livePauseWasUsed = true; }
	static LivePauseLoadControl getLoadControl(NativePlayerActivity a) { return a.loadControl; }
	static long getLastStateChangeMs(NativePlayerActivity a) { return a.playbackStateChangedAt; }
	static void setLastStateChangeMs(NativePlayerActivity a, long at) { a.playbackStateChangedAt = at; }
	// The first ready state ends the initial load of the attempt.
	static void onPlayerReady(NativePlayerActivity a) { a.playbackStarted = true; }
	static void hideLoading(NativePlayerActivity a) { a.updateRadioArtworkVisibility(); }
	static boolean hasRestoredPosition(NativePlayerActivity a) { return a.initialPositionApplied; }
	// A remuxed stream already starts at the saved position, at the media time offset.
	static long getStartPositionMs(NativePlayerActivity a) { return a.mediaTimeOffset; }
	static void markPositionRestored(NativePlayerActivity a) { a.initialPositionApplied = true; }
	static List<Long> getBufferingTimes(NativePlayerActivity a) { return a.qualityStalls; }
	static void offerAdaptiveStream(NativePlayerActivity a, int generation, String playbackSession, ExoPlayer candidate) { a.offerLowerLiveQuality(generation, playbackSession, candidate); }
	static View getLoadingView(NativePlayerActivity a) { return a.loadingLogo; }
	static boolean isInitialLoading(NativePlayerActivity a) { return !a.playbackStarted; }
	static NativeLocalization getTranslator(NativePlayerActivity a) { return a.localization; }
	// Dismissing the post-play panel keeps the next episode from starting by itself.
	static boolean isAutoplayDisabled(NativePlayerActivity a) { return a.postPlayDismissed; }
	static boolean hasNextEpisode(NativePlayerActivity a) { return a.postPlayNext != null; }
	static void playNextEpisode(NativePlayerActivity a) { a.step(1); }
	static int getEndedRetries(NativePlayerActivity a) { return a.liveEndedRetryCount; }
	static void setEndedRetries(NativePlayerActivity a, int count) { a.liveEndedRetryCount = count; }
	static String describeRequest(PlaybackException error) { return failedRequestSummary(error); }
	// A remuxed stream is still being prepared by the server until it first plays.
	static boolean isVideoPreparing(NativePlayerActivity a) { return !a.playbackStarted && a.usesServerRemux(); }
	static int getPrepareRetries(NativePlayerActivity a) { return a.remuxRetryCount; }
	static void setPrepareRetries(NativePlayerActivity a, int count) { a.remuxRetryCount = count; }
	static int getErrorRetries(NativePlayerActivity a) { return a.transientRetryCount; }
	static void setErrorRetries(NativePlayerActivity a, int count) { a.transientRetryCount = count; }
	static boolean isRetryableError(PlaybackException error) { return isTemporaryHttpFailure(error); }
	static String getErrorMessage(NativePlayerActivity a) { return a.unavailablePlaybackMessage(); }
	static String getToken(NativePlayerActivity a) { return a.token; }

	/**
	 * One audio track as offered in the dialog: group and trackIndex build the override in
	 * selectAudioTrack, and selected marks the entry to preselect.
	 */
	public static final class AudioChoice
	{
		final TrackGroup group;
		final int trackIndex;
		final String label;
		final boolean selected;
		final boolean descriptive;
		public AudioChoice(TrackGroup group, int trackIndex, String label, boolean selected, boolean descriptive)
		{
			this.group = group;
			this.trackIndex = trackIndex;
			this.label = label;
			this.selected = selected;
			this.descriptive = descriptive;
		}
	}

	/**
	 * One server subtitle track; null values become empty and an empty label becomes Ondertitels.
	 * ready together with a non-empty url lets selectSubtitleTrack load the file without asking
	 * the server.
	 */
	public static final class SubtitleChoice
	{
		final String id;
		final String label;
		final String language;
		final String url;
		final boolean ready;
		public SubtitleChoice(String id, String label, String language, String url, boolean ready)
		{
			this.id = id == null ? "": id;
			this.label = label == null || label.isEmpty() ? "Ondertitels": label;
			this.language = language == null ? "": language;
			this.url = url == null ? "": url;
			this.ready = ready;
		}
	}

}
