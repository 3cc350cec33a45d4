/*
 * Shows one podcast episode from the current playlist and controls its playback and offline
 * caching. In onStart it binds to AudioService for playback and to AudioCacheService for
 * downloads, statuses and saved positions, and registers three receivers that push those services'
 * broadcasts back into this screen. onStop saves the cache file and then undoes all of it.
 * showTrack renders the selected index and re-syncs status, seek bar, buttons and menus. play
 * chooses between playing a local or cached file, streaming, or starting a download. When a
 * service is not bound, menu actions fall back to intents sent to that service.
 */
package com.mivorio.dev520144.app490533;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast13530_Episode extends SherlockActivity {

	/**
	 * Gates the download options in the context menu and the caching items in
	 * onPrepareOptionsMenu.
	 */
	private static boolean ENABLE_CACHING = true;

	private static ThemeHelper m_themeHelper = new ThemeHelper();

	/**
	 * Play mode used by the plain Play action; onStart reloads it from the preferences, so the
	 * STREAM default holds only until then.
	 */
	PlayMode m_nDefaultPlayType = PlayMode.STREAM;

	/**
	 * Download progress bar, looked up lazily by setDownloadProgress and hideDownloadProgress.
	 */
	ProgressBar progresBar;
	private View m_layoutButtons;

	private ImageView m_ivBackground;

	/**
	 * Playlist whose items are shown; it comes from the playlist manager in onStart or
	 * onNewIntent, and most methods treat null as nothing to show.
	 */
	Playlist m_Playlist = null;

	/**
	 * Options-menu items captured in onCreateOptionsMenu; they stay null until the menu exists, so
	 * every update checks them first.
	 */
	private MenuItem m_miGotoCurrentTrack = null;
	private MenuItem m_miDownloadCurrentTrack = null;
	private MenuItem m_miCancelDownloadCurrentTrack = null;
	private MenuItem m_miDeleteCurrentTrack = null;

	/**
	 * Index of this screen for the action bar helper, resolved once in onCreate; -1 means not yet
	 * resolved, and a negative result makes the title fall back to the app name.
	 */
	int m_nActionBarStyle = -1;
	SeekBar m_sbSeekBar;
	TextView m_tvPosition;
	private TextView m_tvStatus;
	private TextView m_tvTotalTime;
	private ImageButton m_ibPlay;
	private ImageButton m_ibPause;
	boolean m_bShowedAudioServiceNotAvailableMessage;
	private boolean m_bAddShareActionItem = false;

	/**
	 * Listener for the play button; showPauseButton also puts it on the whole button area while
	 * the play button is visible.
	 */
	private PlayClickListener14 m_ButtonClickListener = new PlayClickListener14(
			this, (byte) 0);
	private EpisodeControlClickListener m_AltButtonClickListener = new EpisodeControlClickListener(
			this, (byte) 0);

	/**
	 * Index of the displayed track in m_Playlist, or -1 for none; it is saved across recreation
	 * under the key Track.
	 */
	int m_nCurrentTrackIndex = -1;

	/**
	 * Connection objects passed to bindService and unbindService for the two services.
	 */
	private ServiceConnection m_AudioServiceConnection = new EpisodeServiceConnection2(
			this);

	private ServiceConnection m_AudioCacheServiceConnection = new EpisodeCacheConnection5(
			this);

	AudioService m_AudioService;
	private Podcast13530_Episode$AudioServiceReceiver m_AudioServiceReceiver;
	private Podcast13530_Episode$FileDownloaderReceiver m_FileDownloaderReceiver;
	/**
	 * Connected marks a live binding, while Started marks a bind already requested, so onStart
	 * does not bind twice while one is pending. onStop resets both.
	 */
	boolean m_bAudioServiceConnected = false;
	private boolean m_bStartedAudioServiceConnection = false;

	AudioCacheService m_AudioCacheService;
	private Podcast13530_Episode$AudioCacheServiceReceiver m_AudioCacheServiceReceiver;
	boolean m_bAudioCacheServiceConnected = false;
	private boolean m_bStartedAudioCacheServiceConnection = false;

	/**
	 * Handler on the thread that creates the activity; the cache receiver posts its delayed
	 * post-delete update through it.
	 */
	final Handler m_handler = new Handler();
	/**
	 * The blink task's visibility flag; it flips on each tick of the position blink.
	 */
	boolean pendingTrackLoad;
	/**
	 * Drives the blinking position label while paused, started and stopped by startPositionBlink
	 * and stopPositionBlink.
	 */
	private ProgressTicker m_progressTicker = new ProgressTicker(
			new VisibilityBlinkTask(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the player is playing.
	 */
	Runnable m_sbProgressUpdater = new EpisodeProgressUpdater4(
			this);

	/**
	 * Looks the seek bar up once and caches it; onStop clears the cache so the next call looks it
	 * up again.
	 */
	final SeekBar getSeekBar() {
		if (m_sbSeekBar == null) {
			m_sbSeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return m_sbSeekBar;
	}

	/**
	 * Prefers the cache service's status for the file and uses the given fallback only when the
	 * service is unbound or reports NONE. For example, a DOWNLOADED file shows DOWNLOADED even
	 * when the fallback is PLAYING.
	 */
	final CacheStatus getEffectiveStatus(String strFile, CacheStatus currentCacheStatus) {
		CacheStatus cacheStatus = CacheStatus.NONE;

		if (m_AudioCacheService != null) {
			cacheStatus = m_AudioCacheService.getStatus(strFile);
		}

		return cacheStatus == CacheStatus.NONE ? currentCacheStatus
				: cacheStatus;
	}

	/**
	 * Makes nTrackIndex the displayed track and fills the title, indicator, date and description
	 * views from its item. The index is adopted only when the playlist has an item there;
	 * otherwise nothing changes. It then restores the cached status and position, refreshes both
	 * menus, and, when the audio service is bound, mirrors the player state the same way
	 * onPlaybackStateChanged does.
	 */
	void showTrack(int nTrackIndex) {
		String title = "";
		String description = "";
		String dateText = "";
		if (m_Playlist != null) {
			AudioItem item = m_Playlist.getItem(nTrackIndex);
			if (item != null) {
				m_nCurrentTrackIndex = nTrackIndex;
				title = item.getTitle();
				description = item.getDescription();

				// A readable date is shown relative to now with minute resolution and abbreviated
				// months; an unreadable one is shown as the raw text.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date date = DateParser.parse(item.getDate());
					Date now = new Date();
					if (date != null) {
						dateText = DateUtils.getRelativeTimeSpanString(
								date.getTime(), now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_MONTH
										| DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						dateText = item.getDate();
					}
				}

				TextView tvTitle = (TextView) this
						.findViewById(R.id.title_text);
				if (tvTitle != null) {
					tvTitle.setText(title);
				}

				TextView tvTrackIndicator = (TextView) this
						.findViewById(R.id.track_text);
				if (m_nCurrentTrackIndex != -1 && m_Playlist != null) {
					int nTrackCount = m_Playlist.size();
					// The indicator is one-based: index 0 in a playlist of 12 is shown through
					// x_of_y as 1 of 12.
					String strIndicator = getString(R.string.x_of_y,
							m_nCurrentTrackIndex + 1, nTrackCount);
					if (tvTrackIndicator != null) {
						tvTrackIndicator.setText(strIndicator);
						tvTrackIndicator.setVisibility(View.VISIBLE);
					}
				} else {
					if (tvTrackIndicator != null) {
						tvTrackIndicator.setVisibility(View.GONE);
					}
				}

				TextView tvDate = (TextView) this.findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (tvDate != null) {
						tvDate.setText(dateText);
						tvDate.setVisibility(View.VISIBLE);
					}
				} else {
					if (tvDate != null) {
						tvDate.setVisibility(View.GONE);
					}
				}

				TextView tvDescription = (TextView) this
						.findViewById(R.id.description_text);
				if (tvDescription != null) {
					if (description != null) {
						tvDescription.setText(description);
					} else {
						tvDescription.setText(getString(R.string.no_description));
					}
				}

				TextView tvArtistHeading = (TextView) this
						.findViewById(R.id.artist_heading);
				View artistLine = (View) findViewById(R.id.artist_line);
				TextView tvArtist = (TextView) this
						.findViewById(R.id.artist_text);
				if ("".length() > 0) {
					if (tvArtistHeading != null) {
						tvArtistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (tvArtist != null) {
						tvArtist.setText("");
						tvArtist.setVisibility(View.VISIBLE);
					}
				} else {
					if (tvArtistHeading != null) {
						tvArtistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (tvArtist != null) {
						tvArtist.setVisibility(View.GONE);
					}
				}

				// The status is restored before the duration is applied to the seek bar, and the
				// saved position after it.
				updateStatus(item.getUri());
				// Item durations are in seconds while the seek bar works in milliseconds, so a
				// 300-second item gives a maximum of 300000.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						m_sbSeekBar.setMax(item.getDuration() * 1000);
					}
				}
				restorePosition(item.getUri());
				updateGotoCurrentTrackItem();
				updateDownloadMenuItems();
				// Player state is read only while the service is bound; otherwise the cached
				// status shown above stays.
				if (m_AudioService != null) {
					showPauseButton(m_AudioService.isPlaying());
					PlaybackState playState = m_AudioService.getState();
					if (playState == PlaybackState.Playing) {
						updateSeekBar();
						stopPositionBlink();
						showStatus(getEffectiveStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (playState == PlaybackState.Paused) {
						startPositionBlink();
						showStatus(CacheStatus.PAUSED);
					} else if (playState == PlaybackState.Stopped) {
						resetPosition();
						stopPositionBlink();
						showStatus(getEffectiveStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (playState == PlaybackState.Preparing) {
						stopPositionBlink();
						// Buffering is shown only for remote items with no cache service or no
						// cached copy.
						if (m_Playlist != null) {
							item = m_Playlist.getItem(m_nCurrentTrackIndex);
							if (item != null && item.isRemote() == true) {
								if (m_AudioCacheService == null
										|| m_AudioCacheService.isCached(item.getUri()) == false) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}

				// The event category includes this screen's action bar title.
				Analytics.trackEventWithLabel("Podcast ("
						+ ActionBarHelper.getTitle(this, m_nActionBarStyle) + ")",
						"Show Track", title);
			}
		}
	}

	/**
	 * Starts the service so it keeps running independently of the binding, then binds with the
	 * same intent if no connection is live; with a live connection it only refreshes the seek bar.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (m_bAudioServiceConnected == false) {
			m_bStartedAudioServiceConnection = true;
			bindService(intent, m_AudioServiceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Skips ids already in the menu, so no option appears twice.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int idTextRes) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, idTextRes);
		}
	}

	/**
	 * The bar stays visible only while progress is below the maximum: 40 of 100 shows it, and 100
	 * of 100 hides it.
	 */
	void setDownloadProgress(int nProgress, int nMax) {
		if (progresBar == null) {
			progresBar = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (progresBar != null) {
			progresBar.setMax(nMax);
			progresBar.setProgress(nProgress);
			progresBar.setVisibility(nProgress < nMax ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Applies a new player state to the buttons, seek bar, blink and status. Playing and Stopped
	 * prefer the cache status through getEffectiveStatus, while Paused always shows PAUSED and
	 * starts the blink.
	 */
	void onPlaybackStateChanged(PlaybackState playState) {
		showPauseButton(playState == PlaybackState.Playing);
		if (playState == PlaybackState.Playing) {
			updateSeekBar();
			stopPositionBlink();
			showStatus(getEffectiveStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (playState == PlaybackState.Paused) {
			startPositionBlink();
			showStatus(CacheStatus.PAUSED);
		} else if (playState == PlaybackState.Stopped) {
			resetPosition();
			stopPositionBlink();
			showStatus(getEffectiveStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (playState == PlaybackState.Preparing) {
			stopPositionBlink();
			if (m_Playlist != null) {
				AudioItem item = m_Playlist.getItem(m_nCurrentTrackIndex);
				if (item != null && item.isRemote() == true) {
					if (m_AudioCacheService == null
							|| m_AudioCacheService.isCached(item.getUri()) == false) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}

	// Stores the status in the cache, together with the player position when it is known.
	void saveCacheStatus(String uri, CacheStatus status) {
		if (uri != null && m_AudioCacheService != null && m_Playlist != null) {
			int nPosition;
			if (m_AudioService != null) {
				nPosition = m_AudioService.getPosition();
			} else {
				nPosition = -1;
			}
			// A position of -1 means no bound player, so only the status is stored; nothing at all
			// is stored without a URI, cache service and playlist.
			if (nPosition != -1) {
				m_AudioCacheService.setStatusAt(uri, nPosition, status);
			} else {
				m_AudioCacheService.setStatus(uri, status);
			}
		}
	}

	/**
	 * STOPPED and READY clear the status line instead of showing a label; every other status shows
	 * its own label.
	 */
	void showStatus(CacheStatus newCacheStatus) {
		if (m_tvStatus == null) {
			m_tvStatus = (TextView) findViewById(R.id.status_text);
		}
		if (m_tvStatus != null) {
			if (newCacheStatus == CacheStatus.STOPPED
					|| newCacheStatus == CacheStatus.READY) {
				m_tvStatus.setText("");
			} else {
				m_tvStatus.setText(newCacheStatus.getLabel(this));
			}
		}
	}

	/**
	 * Plays the displayed track if its index is valid. Local files and assets always go straight
	 * to AudioService. Remote items that are not live streams play when cached, stream when
	 * playMode is STREAM, and otherwise start a download with autoplay if canDownload allows it
	 * and external storage is present. Any other item, such as a live stream, is not started here.
	 */
	void play(PlayMode playMode) {
		if (m_Playlist != null && m_Playlist.isValidIndex(m_nCurrentTrackIndex)) {
			if (m_AudioService != null) {
				m_AudioService.setPlaylist(m_Playlist);
				m_AudioService.refresh();
				m_AudioService.setActive(true);
			}
			AudioItem item = m_Playlist.getItem(m_nCurrentTrackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent play_intent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY",
							null, getApplicationContext(),
							AudioService.class);
					play_intent
							.putExtra(
									"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									m_nCurrentTrackIndex);
					play_intent
							.putExtra(
									"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
									2);
					// The seek bar position is both sent as SEEK_TO and stored in the cache, so
					// playback starts where the bar shows and the cache keeps that point.
					int nPosition = getSeekPosition();
					play_intent
							.putExtra(
									"com.mivorio.dev520144.app490533.extra.SEEK_TO",
									nPosition);
					if (m_AudioCacheService != null) {
						m_AudioCacheService
								.setProgress(item.getUri(), nPosition);
					}
					showStatus(CacheStatus.PLAYING);
					startAudioService(play_intent);
				} else {
					// Remote items need the cache service for every path below; without it only an
					// error toast appears.
					if (item.isLiveStream() == false && item.isRemote() == true) {
						if (m_AudioCacheService != null) {
							if (m_AudioCacheService.isCached(item.getUri())) {
								Intent play_intent = new Intent(
										"com.mivorio.dev520144.app490533.audio.action.PLAY",
										null, getApplicationContext(),
										AudioService.class);
								play_intent
										.putExtra(
												"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
												m_nCurrentTrackIndex);
								play_intent
										.putExtra(
												"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
												2);
								int nPosition = getSeekPosition();
								play_intent
										.putExtra(
												"com.mivorio.dev520144.app490533.extra.SEEK_TO",
												nPosition);
								m_AudioCacheService
										.setProgress(item.getUri(), nPosition);
								// For a cached item, the label is STREAMING only if the player is
								// still streaming this same URI; otherwise it is PLAYING.
								if (m_AudioService != null
										&& isCurrentUri(m_AudioService.getCurrentItem().getUri())
										&& m_AudioService.isStreaming()) {
									showStatus(CacheStatus.STREAMING);
								} else {
									showStatus(CacheStatus.PLAYING);
								}
								startAudioService(play_intent);
							} else if (playMode == PlayMode.STREAM) {
								Intent play_intent = new Intent(
										"com.mivorio.dev520144.app490533.audio.action.PLAY",
										null, getApplicationContext(),
										AudioService.class);
								play_intent
										.putExtra(
												"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
												m_nCurrentTrackIndex);
								play_intent
										.putExtra(
												"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
												2);
								int nPosition = getSeekPosition();
								play_intent
										.putExtra(
												"com.mivorio.dev520144.app490533.extra.SEEK_TO",
												nPosition);
								m_AudioCacheService
										.setProgress(item.getUri(), nPosition);
								// For an uncached item, the label is PLAYING only if the player is
								// already playing a local file for this URI; otherwise it is
								// STREAMING.
								if (m_AudioService != null
										&& isCurrentUri(m_AudioService.getCurrentItem().getUri())
										&& m_AudioService.isPlayingLocalFile()) {
									showStatus(CacheStatus.PLAYING);
								} else {
									showStatus(CacheStatus.STREAMING);
								}
								startAudioService(play_intent);
							} else {
								// canDownload is false while the item is queued, downloading,
								// downloaded or playing, so repeated taps do not start a second
								// download.
								if (canDownload(item.getUri())) {
									String strUri = item.getUri();
									if (strUri != null
											&& strUri.length() > 0) {
										if (StorageUtils.isExternalStorageAvailable()) {
											m_AudioCacheService
													.setProgress(item.getUri(),
															getSeekPosition());
											// These are the same download arguments the
											// download-and-play context option uses; the seek bar
											// position is saved just before, so the cache keeps
											// it.
											if (m_AudioCacheService
													.download(strUri, false,
															true) == false) {
												Toast
														.makeText(
																this,
																R.string.error_unable_to_start_download,
																Toast.LENGTH_LONG)
														.show();
											}
										} else {
											Toast
													.makeText(
															this,
															R.string.error_external_storage_not_available,
															Toast.LENGTH_LONG)
													.show();
										}
									}
								}
							}
						} else {
							Toast.makeText(this,
									R.string.error_unable_to_access_cache,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Swaps the visible play and pause buttons and gives the whole button area the same click
	 * listener as the button now visible.
	 */
	void showPauseButton(boolean bShowPauseButton) {
		if (m_ibPlay == null) {
			m_ibPlay = (ImageButton) findViewById(R.id.play);
		}
		if (m_ibPause == null) {
			m_ibPause = (ImageButton) findViewById(R.id.pause);
		}
		if (m_layoutButtons == null) {
			m_layoutButtons = (View) findViewById(R.id.buttons);
		}

		if (m_layoutButtons != null) {
			View.OnClickListener listener = bShowPauseButton ? m_AltButtonClickListener
					: m_ButtonClickListener;
			m_layoutButtons.setOnClickListener(listener);
		}

		if (m_ibPlay != null) {
			m_ibPlay.setVisibility(bShowPauseButton ? View.GONE : View.VISIBLE);
		}
		if (m_ibPause != null) {
			m_ibPause
					.setVisibility(bShowPauseButton ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * With no cache service nothing can be downloaded; any status other than QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING allows it, including NONE, ERROR and CANCELLED.
	 */
	private boolean canDownload(String strFrom) {
		boolean bIsAvailable = false;

		if (m_AudioCacheService != null) {
			CacheStatus status = m_AudioCacheService.getStatus(strFrom);

			bIsAvailable = status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING;

		}

		return bIsAvailable;
	}

	/**
	 * True when the bound player's playlist id belongs to this screen's playlist, whichever track
	 * it is on.
	 */
	private boolean isPlayingThisPlaylist() {
		return m_AudioService != null
				&& m_Playlist != null
				&& m_Playlist.hasId(m_AudioService.getPlaylistId());
	}

	/**
	 * Queued counts as downloading here, so callers offer cancel before the transfer begins.
	 */
	private boolean isDownloading(String strFrom) {
		boolean bIsAvailable = false;

		if (m_AudioCacheService != null) {
			CacheStatus status = m_AudioCacheService.getStatus(strFrom);

			bIsAvailable = status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING;

		}

		return bIsAvailable;
	}

	void hideDownloadProgress() {
		if (progresBar == null) {
			progresBar = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (progresBar != null) {
			progresBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Stricter than isPlayingThisPlaylist, because the player must also be on the displayed index.
	 */
	private boolean isCurrentTrack() {
		return m_AudioService != null
				&& m_Playlist != null
				&& m_Playlist.hasId(m_AudioService.getPlaylistId())
				&& m_AudioService.getTrackIndex() == m_nCurrentTrackIndex;
	}

	/**
	 * Empty input never matches, so an empty URI cannot equal the empty string getCurrentUri
	 * returns when no track is shown.
	 */
	final boolean isCurrentUri(String fileUri) {
		return fileUri != null && fileUri.length() > 0
				&& fileUri.equals(getCurrentUri());
	}

	/**
	 * Acts only when the player is on this track, marking the URI PAUSED in the cache before
	 * sending the PAUSE intent.
	 */
	final void pause() {
		if (m_AudioService != null
				&& m_Playlist != null
				&& m_Playlist.hasId(m_AudioService.getPlaylistId())
				&& m_AudioService.getTrackIndex() == m_nCurrentTrackIndex) {
			if (m_AudioCacheService != null) {
				String uri = getCurrentUri();
				m_AudioCacheService.setStatus(uri, CacheStatus.PAUSED);
			}
			Intent pause_intent = new Intent(
					"com.mivorio.dev520144.app490533.audio.action.PAUSE",
					null, getApplicationContext(), AudioService.class);
			startService(pause_intent);
		}
	}

	final void setStatusText(String strLabel) {
		if (m_tvStatus == null) {
			m_tvStatus = (TextView) findViewById(R.id.status_text);
		}
		if (m_tvStatus != null) {
			m_tvStatus.setText(strLabel);
		}
	}

	/**
	 * Seek bar progress in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		int nPosition = 0;

		if (getSeekBar() != null) {
			nPosition = m_sbSeekBar.getProgress();
		}

		return nPosition;
	}

	/**
	 * Without the cache service the status text is left unchanged.
	 */
	final void updateStatus(String strFileUri) {
		if (m_AudioCacheService != null) {
			CacheStatus status = m_AudioCacheService.getStatus(strFileUri);
			showStatus(status);
		}
	}

	/**
	 * Returns an empty string, never null, when there is no playlist or no item at the displayed
	 * index.
	 */
	final String getCurrentUri() {
		String strUri = "";
		if (m_Playlist != null) {
			AudioItem item = m_Playlist.getItem(m_nCurrentTrackIndex);
			if (item != null) {
				strUri = item.getUri();
			}
		}
		return strUri;
	}

	/**
	 * Only positive saved positions are applied, so a saved 0 leaves the seek bar where it is.
	 */
	final void restorePosition(String uri) {
		if (m_AudioCacheService != null) {
			int nPosition = m_AudioCacheService.getProgress(uri);
			if (nPosition > 0) {
				if (getSeekBar() != null) {
					m_sbSeekBar.setProgress(nPosition);
					int seconds = nPosition;
					setPositionText(TimeFormatter.formatMillis(seconds));
				}
			}
		}
	}

	/**
	 * The goto item becomes visible only when the player is bound, a track is displayed, the
	 * player is on this playlist, and the playlist's current index differs from the displayed one.
	 * The menu is invalidated only when visibility flips.
	 */
	final void updateGotoCurrentTrackItem() {
		if (m_miGotoCurrentTrack != null) {
			boolean bVisible = m_miGotoCurrentTrack.isVisible();
			boolean bMakeVisible = m_AudioService == null
					|| m_nCurrentTrackIndex == -1
					|| !isPlayingThisPlaylist()
					|| (m_Playlist != null && m_Playlist.getCurrentIndex() == m_nCurrentTrackIndex);
			bMakeVisible = !bMakeVisible;
			if (bVisible != bMakeVisible) {
				m_miGotoCurrentTrack.setVisible(bMakeVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String trackTime) {
		if (m_tvTotalTime == null) {
			m_tvTotalTime = (TextView) findViewById(R.id.time_total);
		}
		if (m_tvTotalTime != null) {
			m_tvTotalTime.setText(trackTime);
		}
	}

	/**
	 * Download and cancel apply only to remote items not yet cached, delete to cached ones, so local items never show them.
	 * The menu is invalidated only when something changed.
	 */
	final void updateDownloadMenuItems() {
		boolean bNeedToInvalidateOptions = false;

		if (m_AudioCacheService != null && m_Playlist != null) {
			String uri = getCurrentUri();

			boolean bNeedsDownload = false;
			AudioItem item = m_Playlist.getItem(m_nCurrentTrackIndex);
			if (item != null && item.isRemote()) {
				bNeedsDownload = m_AudioCacheService.isCached(uri) == false;
			}

			if (m_miDownloadCurrentTrack != null) {
				boolean bVisible = m_miDownloadCurrentTrack.isVisible();
				boolean bMakeVisible = bNeedsDownload && canDownload(uri);
				if (bVisible != bMakeVisible) {
					m_miDownloadCurrentTrack.setVisible(bMakeVisible);
					bNeedToInvalidateOptions = true;
				}
			}

			if (m_miCancelDownloadCurrentTrack != null) {
				boolean bVisible = m_miCancelDownloadCurrentTrack.isVisible();
				// Here cancel is shown only for DOWNLOADING; onPrepareOptionsMenu also shows it
				// for QUEUED.
				boolean bMakeVisible = bNeedsDownload
						&& m_AudioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
				if (bVisible != bMakeVisible) {
					m_miCancelDownloadCurrentTrack.setVisible(bMakeVisible);
					bNeedToInvalidateOptions = true;
				}
			}

			if (m_miDeleteCurrentTrack != null) {
				boolean bVisible = m_miDeleteCurrentTrack.isVisible();
				boolean bMakeVisible = item != null && item.isRemote()
						&& m_AudioCacheService.isCached(getCurrentUri());
				if (bVisible != bMakeVisible) {
					m_miDeleteCurrentTrack.setVisible(bMakeVisible);
					bNeedToInvalidateOptions = true;
				}
			}

		} else {
			// Without the cache service or a playlist, all three caching items are hidden.
			if (m_miDownloadCurrentTrack != null) {
				if (m_miDownloadCurrentTrack.isVisible()) {
					m_miDownloadCurrentTrack.setVisible(false);
					bNeedToInvalidateOptions = true;
				}
			}
			if (m_miCancelDownloadCurrentTrack != null) {
				if (m_miCancelDownloadCurrentTrack.isVisible()) {
					m_miCancelDownloadCurrentTrack.setVisible(false);
					bNeedToInvalidateOptions = true;
				}
			}
			if (m_miDeleteCurrentTrack != null) {
				if (m_miDeleteCurrentTrack.isVisible()) {
					m_miDeleteCurrentTrack.setVisible(false);
					bNeedToInvalidateOptions = true;
				}
			}
		}

		if (bNeedToInvalidateOptions) {
			invalidateOptionsMenu();
		}
	}

	final void setPositionText(String trackTime) {
		if (m_tvPosition == null) {
			m_tvPosition = (TextView) findViewById(R.id.time_current);
		}
		if (m_tvPosition != null) {
			m_tvPosition.setText(trackTime);
		}
	}

	/**
	 * Resets only the display; the player and any saved position are left untouched.
	 */
	final void resetPosition() {
		if (m_sbSeekBar == null) {
			m_sbSeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (m_sbSeekBar != null) {
			m_sbSeekBar.setProgress(0);
		}
		setPositionText("0:00");
	}

	/**
	 * Always looks the seek bar up again. When the player is prepared and on this track, the
	 * maximum, position and total time come from the player; otherwise the position comes from the
	 * cache service's saved value, and the maximum set by showTrack stays. Either way the seek
	 * listener is reattached and the pause button is updated.
	 */
	final void updateSeekBar() {
		m_sbSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (m_sbSeekBar != null && m_AudioService != null) {
			boolean bCurrentTrack = m_Playlist != null
					&& m_Playlist.hasId(m_AudioService.getPlaylistId())
					&& m_AudioService.getTrackIndex() == m_nCurrentTrackIndex;
			if (m_AudioService.isPrepared() == true && bCurrentTrack == true) {
				m_sbSeekBar.setMax(m_AudioService.getDuration());
				int nPosition = m_AudioService.getPosition();
				if (nPosition > 0) {
					m_sbSeekBar.setProgress(nPosition);
					int seconds = nPosition;
					setPositionText(TimeFormatter.formatMillis(seconds));
				} else {
					m_sbSeekBar.setProgress(0);
					setPositionText("0:00");
				}
				int nDuration = m_AudioService.getDuration();
				if (nDuration > 0) {
					int seconds = nDuration;
					setTotalTime(TimeFormatter.formatMillis(seconds));
				} else {
					setTotalTime("0:00");
				}
				if (m_AudioService.isPlaying()) {
					// The updater is posted only while playing, so a paused player does not
					// advance the bar.
					m_sbSeekBar.postDelayed(m_sbProgressUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				if (m_Playlist != null) {
					item = m_Playlist.getItem(m_nCurrentTrackIndex);
				}

				if (m_AudioCacheService != null && item != null) {
					int nPosition = m_AudioCacheService.getProgress(item.getUri());
					if (nPosition > 0) {
						m_sbSeekBar.setProgress(nPosition);
						setPositionText(TimeFormatter.formatMillis(nPosition));
					} else {
						m_sbSeekBar.setProgress(0);
						setPositionText("0:00");
					}
				} else {
					m_sbSeekBar.setProgress(0);
				}
			}

			m_sbSeekBar
					.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(
							this));

			// Pause shows only while this very track plays, so playback of another track leaves
			// the play button visible.
			boolean bShowPauseButton = m_AudioService.isPlaying() == true
					&& bCurrentTrack == true;
			showPauseButton(bShowPauseButton);
		}
	}

	/**
	 * Starts the ticker that blinks the position label while paused.
	 */
	final void startPositionBlink() {
		if (m_progressTicker != null) {
			m_progressTicker.start();
		}
	}

	/**
	 * Stops only once the position label has been looked up, then forces it visible so stopping
	 * mid-blink cannot leave it hidden.
	 */
	final void stopPositionBlink() {
		if (m_progressTicker != null && m_tvPosition != null) {
			m_progressTicker.stop();
			m_tvPosition.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the ids added by onCreateContextMenu. Cache actions call the bound cache service
	 * directly, or send the matching intent when it is not bound; cancel has no fallback and does
	 * nothing while unbound. Ids it does not know go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean bHandled = false;

		Intent cache_intent;
		String uri;

		switch (item.getItemId()) {
		case 11: { // download and play
			bHandled = true;
			if (m_AudioCacheService != null) {
				uri = getCurrentUri();
				m_AudioCacheService.download(uri, false, true);
			} else {
				cache_intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(),
						AudioCacheService.class);
				uri = getCurrentUri();
				cache_intent
						.putExtra(
								"com.mivorio.dev520144.app490533.extra.FROM_URI",
								uri);
				cache_intent
						.putExtra(
								"com.mivorio.dev520144.app490533.extra.AUTOPLAY",
								true);
				startService(cache_intent);
			}
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13530");
			break;
		}
		case 12: { // download
			bHandled = true;
			if (m_AudioCacheService != null) {
				uri = getCurrentUri();
				m_AudioCacheService.download(uri, false, false);
			} else {
				cache_intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(),
						AudioCacheService.class);
				uri = getCurrentUri();
				cache_intent
						.putExtra(
								"com.mivorio.dev520144.app490533.extra.FROM_URI",
								uri);
				cache_intent
						.putExtra(
								"com.mivorio.dev520144.app490533.extra.AUTOPLAY",
								false);
				startService(cache_intent);
			}
			break;
		}
		case 13: { // cancel download
			bHandled = true;
			if (m_AudioCacheService != null) {
				uri = getCurrentUri();
				m_AudioCacheService.cancelDownload(uri);
			}
			break;
		}
		case 19: { // delete
			bHandled = true;
			if (m_AudioCacheService != null) {
				uri = getCurrentUri();
				m_AudioCacheService.deleteItem(uri);
			} else {
				cache_intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
						null, getApplicationContext(),
						AudioCacheService.class);
				uri = getCurrentUri();
				cache_intent
						.putExtra(
								"com.mivorio.dev520144.app490533.extra.FROM_URI",
								uri);
				startService(cache_intent);
			}
			break;
		}
		case 15: { // play
			bHandled = true;
			play(m_nDefaultPlayType);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13530");
			break;
		}
		case 14: { // stream
			bHandled = true;
			play(PlayMode.STREAM);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13530");
			break;
		}
		case 17: { // stop
			bHandled = true;
			if (isPlayingThisPlaylist()) {
				Intent stop_intent = new Intent(
						"com.mivorio.dev520144.app490533.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stop_intent);
			}
			break;
		}
		// Seeks the player to 0 and clears the saved position of the playlist's current item; the
		// seek bar resets only if the player is also on the displayed track.
		case 18: { // rewind
			bHandled = true;
			if (isPlayingThisPlaylist()) {
				m_AudioService.seekTo(0);
				if (m_AudioCacheService != null && m_Playlist != null) {
					AudioItem currentItem = m_Playlist.getCurrentItem();
					if (currentItem != null) {
						m_AudioCacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrack()) {
					m_sbSeekBar.setProgress(0);
					setPositionText("0:00");
				}
			}
			break;
		}
		case 16: { // pause
			bHandled = true;
			if (isCurrentTrack()) {
				pause();
			}
			break;
		}
		default:
			return super.onContextItemSelected(item);
		}

		return bHandled;
	}

	/**
	 * Sets up views, listeners, long-press menus, the action bar and the background. The saved
	 * track index is kept in m_nCurrentTrackIndex so that onStart can show it.
	 */
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast13530);

		Analytics.init(this);

		TextView tvStatus = (TextView) findViewById(R.id.status_text);
		if (tvStatus != null) {
			try {
				// An unparseable color throws IllegalArgumentException, which is caught and leaves
				// the default color.
				tvStatus.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}

		if (m_ibPlay == null) {
			m_ibPlay = (ImageButton) findViewById(R.id.play);
		}
		if (m_ibPlay != null) {
			m_ibPlay.setOnClickListener(m_ButtonClickListener);
			registerForContextMenu(m_ibPlay);
		}
		if (m_ibPause == null) {
			m_ibPause = (ImageButton) findViewById(R.id.pause);
		}
		if (m_ibPause != null) {
			m_ibPause.setOnClickListener(m_AltButtonClickListener);
			registerForContextMenu(m_ibPause);
		}
		if (m_layoutButtons == null) {
			m_layoutButtons = (View) findViewById(R.id.buttons);
		}
		if (m_layoutButtons != null) {
			registerForContextMenu(m_layoutButtons);
		}

		if (m_nActionBarStyle == -1) {
			m_nActionBarStyle = ActionBarHelper.getActivityIndex(this,
					"com.mivorio.dev520144.app490533.Podcast13530");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true,
					m_themeHelper.resolve(this, "classic"));
			if (m_nActionBarStyle >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper
						.getTitle(this, m_nActionBarStyle));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		m_ivBackground = (ImageView) findViewById(R.id.background_image);
		if (m_ivBackground != null) {
			ImageLoader.loadImage(m_ivBackground, getResources(), R.drawable.podcast13530_background_image);
		}

		if (savedInstanceState != null) {
			// A bundle without the Track key yields 0, the first track, not -1.
			m_nCurrentTrackIndex = savedInstanceState.getInt("Track");
			if (m_Playlist != null && m_nCurrentTrackIndex != -1) {
				showTrack(m_nCurrentTrackIndex);
			}
		}

		if (m_Playlist != null && m_nCurrentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int idxTrack = intent.getIntExtra("TRACK_INDEX", -1);
				m_Playlist = Podcast13530_PlaylistManager.getCurrentPlaylist();
				showTrack(idxTrack);
			}
		}

		LifecycleTracker.onCreate(this);

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the long-press menu for the play controls, and only when both the cache service and a
	 * playlist exist. An uncached remote item gets download options when allowed, cancel while
	 * queued or downloading, stream unless already streaming, downloading, downloaded, playing or
	 * paused, and pause or stop for the playing track. Other items get play, pause and stop by
	 * player state. Rewind needs a position above 0, and delete needs a cached copy.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (m_AudioCacheService != null && m_Playlist != null) {
				AudioItem item = m_Playlist.getItem(m_nCurrentTrackIndex);
				if (item != null && item.isRemote() && m_AudioCacheService.isCached(getCurrentUri()) == false) {
					if (ENABLE_CACHING && canDownload(getCurrentUri())) {
						addMenuItem(menu, 11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12,
								R.string.audio_context_menu_download);
					}
					if (isDownloading(getCurrentUri())) {
						addMenuItem(menu, 13,
								R.string.audio_context_menu_cancel_download);
					}
					String uri = getCurrentUri();

					boolean bAvailable = false;

					if (m_AudioCacheService != null) {
						CacheStatus status = m_AudioCacheService.getStatus(uri);

						bAvailable = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING
								&& status != CacheStatus.PAUSED;
					}

					if (bAvailable) {
						addMenuItem(menu, 14,
								R.string.audio_context_menu_stream);
					}
					if (isCurrentTrack() && m_AudioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack()
							&& (m_AudioService.isPlaying() || m_AudioService.isPaused())) {
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				} else if (m_AudioService != null) {
					// Play is offered unless this exact track is already playing.
					if (isCurrentTrack() == false || m_AudioService.isPlaying() == false) {
						addMenuItem(menu, 15,
								R.string.audio_context_menu_play);
					}
					if (isCurrentTrack() && m_AudioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack()
							&& (m_AudioService.isPlaying() || m_AudioService
									.isPaused())) {
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				} else if (isCurrentTrack() == false || m_AudioService.isPlaying() == false) {
					// With no bound player isCurrentTrack is false, so Play is always offered
					// here.
					addMenuItem(menu, 15,
							R.string.audio_context_menu_play);
				}
				if (m_sbSeekBar != null && m_sbSeekBar.getProgress() > 0) {
					addMenuItem(menu, 18,
							R.string.audio_context_menu_rewind);
				}
				// Delete is offered for any cached copy, without checking whether the item is
				// remote.
				if (m_AudioCacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19,
							R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 is built here and prepared in onPrepareDialog by DialogFactory; other ids go to
	 * the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlgRet;

		switch (id) {
		case 0:
			dlgRet = DialogFactory.createDialog(this);
			break;
		default:
			dlgRet = super.onCreateDialog(id);
			break;
		}

		return dlgRet;
	}

	/**
	 * Captures the items the update methods toggle later. With sharing enabled, the share text is
	 * the episode title with artist, album and date details in brackets when present, followed by
	 * its URI; with no playlist it is the activity title.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		m_miGotoCurrentTrack = menu
				.findItem(R.id.goto_current_track);
		m_miDownloadCurrentTrack = menu.findItem(R.id.download);
		m_miCancelDownloadCurrentTrack = menu
				.findItem(R.id.cancel_download);
		m_miDeleteCurrentTrack = menu.findItem(R.id.delete);

		if (m_bAddShareActionItem) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					String text = "";
					String activityTitle = getTitle().toString();

					if (m_Playlist != null) {
						AudioItem currentItem = m_Playlist.getItem(m_nCurrentTrackIndex);
						if (currentItem != null) {
							String name = currentItem.getTitle();
							String artist = currentItem.getArtist();
							String album = currentItem.getAlbum();
							String date = currentItem.getDate();

							boolean bHasArtist = artist != null
									&& artist.length() > 0;
							boolean bHasAlbum = album != null
									&& album.length() > 0;
							boolean bHasDate = date != null
									&& date.length() > 0;
							if (bHasArtist || bHasAlbum || bHasDate) {
								name += " (";
								if (bHasArtist) {
									name += artist;
									if (bHasAlbum) {
										name += ", " + album;
									}
									if (bHasDate) {
										Date parsedDate = DateParser
												.parse(date);
										if (parsedDate != null) {
											name += ", "
													+ DateUtils
															.formatDateTime(
																	this,
																	parsedDate
																			.getTime(),
																	DateUtils.FORMAT_SHOW_DATE
																			| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (bHasAlbum) {
									name += album;
									if (bHasDate) {
										Date parsedDate = DateParser
												.parse(date);
										if (parsedDate != null) {
											name += ", "
													+ DateUtils
															.formatDateTime(
																	this,
																	parsedDate
																			.getTime(),
																	DateUtils.FORMAT_SHOW_DATE
																			| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								if (bHasDate) {
									Date parsedDate = DateParser.parse(date);
									if (parsedDate != null) {
										name += DateUtils.formatDateTime(this,
												parsedDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								name += ")";
							}

							// The item's URI follows the name, so the shared text points at the
							// episode itself.
							text = name + " " + currentItem.getUri();
						}
					} else {
						text = activityTitle;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(
							R.string.listening_to, text));
					provider.a(shareIntent);
				}
			}
		} else {
			// With sharing disabled the share item is removed outright.
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Drops the background drawables and the view reference so the image can be released with the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		if (m_ivBackground != null) {
			m_ivBackground.setImageDrawable(null);
			m_ivBackground.setBackgroundDrawable(null);
			m_ivBackground = null;
		}
	}

	/**
	 * Takes the new intent as current and switches to the manager's current playlist when there is
	 * one. It shows TRACK_INDEX when given; -1 keeps the displayed track.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast13530_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				m_Playlist = playlist;
			}
			int nTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (nTrackIndex != -1) {
				showTrack(nTrackIndex);
			}
		}
	}

	/**
	 * Mirrors the context actions using menu resource ids; unmatched items go to the action bar
	 * helper first and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bHandled = false;

		switch (item.getItemId()) {
		case R.id.download: {
			bHandled = true;
			if (m_AudioCacheService != null) {
				m_AudioCacheService.download(getCurrentUri(), false, false);
			} else {
				Intent cache_intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(),
						AudioCacheService.class);
				String uri = getCurrentUri();
				cache_intent
						.putExtra(
								"com.mivorio.dev520144.app490533.extra.FROM_URI",
								uri);
				cache_intent
						.putExtra(
								"com.mivorio.dev520144.app490533.extra.AUTOPLAY",
								false);
				startService(cache_intent);
			}
			break;
		}
		case R.id.cancel_download: {
			bHandled = true;
			if (m_AudioCacheService != null) {
				m_AudioCacheService.cancelDownload(getCurrentUri());
			}
			break;
		}
		case R.id.delete: {
			bHandled = true;
			if (m_AudioCacheService != null) {
				m_AudioCacheService.deleteItem(getCurrentUri());
			} else {
				Intent cache_intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
						null, getApplicationContext(),
						AudioCacheService.class);
				cache_intent
						.putExtra(
								"com.mivorio.dev520144.app490533.extra.FROM_URI",
								getCurrentUri());
				startService(cache_intent);
			}
			break;
		}
		case R.id.preferences: {
			bHandled = true;
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		}
		case R.id.rewind: {
			bHandled = true;
			if (isPlayingThisPlaylist()) {
				m_AudioService.seekTo(0);
				if (m_AudioCacheService != null && m_Playlist != null) {
					AudioItem currentItem = m_Playlist.getCurrentItem();
					if (currentItem != null) {
						m_AudioCacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrack()) {
					m_sbSeekBar.setProgress(0);
					setPositionText("0:00");
				}
			}
			break;
		}
		// Jumps to the playlist's current index; -1 means nothing is current and is reported with
		// a toast.
		case R.id.goto_current_track: {
			bHandled = true;
			if (m_Playlist != null) {
				int currentIndex = m_Playlist.getCurrentIndex();
				if (currentIndex != -1) {
					showTrack(currentIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.stop: {
			bHandled = true;
			if (isPlayingThisPlaylist()) {
				Intent stop_intent = new Intent(
						"com.mivorio.dev520144.app490533.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stop_intent);
			}
			break;
		}

		default:
			if (ActionBarHelper.handleMenuItem(this, item)) {
				bHandled = true;
			} else {
				bHandled = super.onOptionsItemSelected(item);
			}
			break;
		}

		return bHandled;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Recomputes visibility each time the menu is prepared. Goto shows only when the player is on
	 * this playlist and its current track is set and differs from the displayed one, and cancel
	 * also covers QUEUED through isDownloading.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (m_miGotoCurrentTrack != null) {
			if (m_Playlist == null || m_AudioService == null) {
				m_miGotoCurrentTrack.setVisible(false);
			} else {
				boolean bEnabled = m_Playlist
						.hasId(m_AudioService.getPlaylistId());
				int nCurrentTrack = m_Playlist.getCurrentIndex();
				m_miGotoCurrentTrack.setVisible(bEnabled && nCurrentTrack != -1
						&& nCurrentTrack != m_nCurrentTrackIndex);
			}
		}

		if (ENABLE_CACHING && m_AudioCacheService != null && m_Playlist != null) {
			String uri = getCurrentUri();

			boolean bNeedsDownload = false;
			AudioItem item = m_Playlist.getItem(m_nCurrentTrackIndex);
			if (item != null && item.isRemote()) {
				bNeedsDownload = m_AudioCacheService.isCached(uri) == false;
			}

			if (m_miDownloadCurrentTrack != null) {
				m_miDownloadCurrentTrack.setVisible(bNeedsDownload
						&& canDownload(uri));
			}

			if (m_miCancelDownloadCurrentTrack != null) {
				m_miCancelDownloadCurrentTrack.setVisible(bNeedsDownload
						&& isDownloading(uri));
			}

			if (m_miDeleteCurrentTrack != null) {
				m_miDeleteCurrentTrack.setVisible(item != null && item.isRemote()
						&& m_AudioCacheService.isCached(getCurrentUri()));
			}
		} else {
			if (m_miDownloadCurrentTrack != null) {
				m_miDownloadCurrentTrack.setVisible(false);
			}

			if (m_miCancelDownloadCurrentTrack != null) {
				m_miCancelDownloadCurrentTrack.setVisible(false);
			}

			if (m_miDeleteCurrentTrack != null) {
				m_miDeleteCurrentTrack.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Only the track index is saved; onCreate reads it back and onStart redraws from it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		outBundle.putInt("Track", m_nCurrentTrackIndex);
	}

	/**
	 * Loads the playlist if needed and shows the saved or intent-supplied track, then reads the
	 * play-mode preference. It binds both services and registers the three receivers unless that
	 * is already done, and runs updateSeekBar last so the bar reflects any bound player.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		if (m_Playlist == null) {
			m_Playlist = Podcast13530_PlaylistManager.getCurrentPlaylist();
			m_Playlist = Podcast13530_PlaylistManager.getCurrentPlaylist();
		}

		if (m_Playlist != null) {
			if (m_nCurrentTrackIndex != -1) {
				showTrack(m_nCurrentTrackIndex);
			} else {
				// The intent's track is used only when no index was saved, and -1 in the intent
				// shows nothing.
				Intent intent = getIntent();
				if (intent != null) {
					int idxTrack = intent.getIntExtra("TRACK_INDEX", -1);
					if (idxTrack != -1) {
						showTrack(idxTrack);
					}
				}
			}
		}

		m_nDefaultPlayType = PodcastPreferences.getPlayMode(this);

		if (m_bAudioServiceConnected == false
				&& m_bStartedAudioServiceConnection == false) {
			m_bStartedAudioServiceConnection = true;
			Intent serviceIntent = new Intent(
					"com.mivorio.dev520144.app490533.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// Player type 2 is the value the audio receiver accepts and the PLAY intents send.
			serviceIntent.putExtra(
					"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, m_AudioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (m_bAudioCacheServiceConnected == false
				&& m_bStartedAudioCacheServiceConnection == false) {
			m_bStartedAudioCacheServiceConnection = true;
			Intent serviceIntent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(serviceIntent, m_AudioCacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (m_AudioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter
					.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter
					.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter
					.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_AudioServiceReceiver = new Podcast13530_Episode$AudioServiceReceiver(
					this);
			if (m_AudioServiceReceiver != null) {
				registerReceiver(m_AudioServiceReceiver, filter);
			}
		}

		if (m_FileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			filter
					.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			filter
					.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			filter
					.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_FileDownloaderReceiver = new Podcast13530_Episode$FileDownloaderReceiver(
					this);
			if (m_FileDownloaderReceiver != null) {
				registerReceiver(m_FileDownloaderReceiver, filter);
			}
		}

		if (m_AudioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter
					.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_AudioCacheServiceReceiver = new Podcast13530_Episode$AudioCacheServiceReceiver(
					this);
			if (m_AudioCacheServiceReceiver != null) {
				registerReceiver(m_AudioCacheServiceReceiver, filter);
			}
		}

		updateSeekBar();

		Analytics.onScreenView(this, "Podcast Episode");
	}

	/**
	 * Saves the cache file first, directly or through a SAVE_CACHE intent, because unbinding nulls
	 * m_AudioCacheService. It then unbinds both services, resetting their flags so onStart binds
	 * again, unregisters the receivers and drops the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (m_AudioCacheService != null) {
			m_AudioCacheService.saveCache("Podcast13530_cache.dat");
		} else {
			Intent saveIntent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE",
					null, getApplicationContext(), AudioCacheService.class);
			saveIntent
					.putExtra(
							"com.mivorio.dev520144.app490533.extra.FILENAME",
							"Podcast13530_cache.dat");
			startService(saveIntent);
		}

		if (m_bAudioServiceConnected) {
			unbindService(m_AudioServiceConnection);
			m_bAudioServiceConnected = false;
			m_bStartedAudioServiceConnection = false;
			m_AudioService = null;
		}
		if (m_bAudioCacheServiceConnected) {
			unbindService(m_AudioCacheServiceConnection);
			m_bAudioCacheServiceConnected = false;
			m_bStartedAudioCacheServiceConnection = false;
			m_AudioCacheService = null;
		}

		if (m_AudioServiceReceiver != null) {
			unregisterReceiver(m_AudioServiceReceiver);
			m_AudioServiceReceiver = null;
		}
		if (m_FileDownloaderReceiver != null) {
			unregisterReceiver(m_FileDownloaderReceiver);
			m_FileDownloaderReceiver = null;
		}
		if (m_AudioCacheServiceReceiver != null) {
			unregisterReceiver(m_AudioCacheServiceReceiver);
			m_AudioCacheServiceReceiver = null;
		}

		// Cleared so that showStatus, setStatusText and getSeekBar look the views up again after
		// the next start.
		m_tvStatus = null;
		m_sbSeekBar = null;

		LifecycleTracker.onStop(this);

		Analytics.onStop(this);
	}
}
