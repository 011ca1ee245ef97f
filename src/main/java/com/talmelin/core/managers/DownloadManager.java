/*
 * Downloads book archives through the Fetch library, using the book id as each request's tag so
 * every callback can find its book. startDownload either begins a new download, taking the book's
 * stored link or asking an API chosen by the logged-in user's response type for one, or acts on
 * the Fetch download already known for that book; enqueueDownload then queues the request into
 * tmpPath. The listener registered in init records ids as downloads start, publishes progress,
 * renames finished files to <bookId>.zip, publishes an end event, and cancels downloads whose tag
 * is marked in cancelledTags. init must run first, as it creates fetch and sets tmpPath.
 */
package com.talmelin.core.managers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.talmelin.core.analytics.events.AnalyticsEventBook;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v1.APIServiceV1;
import com.talmelin.core.apis.v1.book.APIBookParamsV1;
import com.talmelin.core.apis.v1.book.APIBookResponseV1;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.book.APIBookLinkParams;
import com.talmelin.core.apis.v2.book.APIBookParamsV2;
import com.talmelin.core.apis.v2.book.APIBookResponseV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.events.download.DownloadCancelEvent;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.utils.StringUtils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    /**
     * Book id to Fetch download id. Filled only in onStarted and by retrieveCurrentDownloads for
     * downloads still running, and cleared in onRemoved or before a FAILED restart, so a request
     * that is queued but not yet started has no entry and pause, resume and cancel cannot reach it
     * by id.
     */
    private final HashMap<String, Integer> downloadIds = new HashMap<>();
    /**
     * Book ids whose download was cancelled. While marked, progress is not published and any
     * queued, waiting or started download with that tag is cancelled. An entry stays until Fetch
     * reports a removal for that tag, or until the book is enqueued again.
     */
    private final HashMap<String, Boolean> cancelledTags = new HashMap<>();
    private Fetch fetch;
    private String tmpPath;

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Cancels the known Fetch download if there is one, then marks the book id so the listener
     * cancels a download that only surfaces later, flags the book, posts analytics and publishes a
     * CANCELED event. It returns true in every case, an unknown book included. When Fetch then
     * reports the removal, onRemoved clears the mark and publishes CANCELED once more.
     */
    public boolean cancelDownload(String bookId) {
        Integer downloadId = downloadIds.get(bookId);

        if (downloadId != null) {
            // Removing after cancelling drops Fetch's record; onRemoved then forgets the id and
            // deletes the partial file.
            fetch.cancel(downloadId).remove(downloadId);
        }

        cancelledTags.put(bookId, true);

        Book book = ContentManager.getInstance().getBook(bookId);

        if (book != null) {
            book.setDownloadCanceled(true);

            EventsManager.getEventBus().post(new AnalyticsEventBook(AnalyticsEventBook.From.unknow,
                AnalyticsEventBook.Action.downloadCanceled, book));
        }

        EventsManager.getInstance().publishDownloadCancelEvent(bookId, DownloadCancelEvent.CancelReason.CANCELED);

        return true;
    }

    public Set<String> getDownloadsInProgress() {
        // This is the live key view of downloadIds, so it changes as Fetch callbacks run.
        return this.downloadIds.keySet();
    }

    public void init(Context context) {
        // Up to four downloads run at once, and Fetch retries a failing one up to three times
        // before reporting an error.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(4)
                .setAutoRetryMaxAttempts(3)
                .build();

        this.fetch = Fetch.Impl.getInstance(fetchConfiguration);

        FetchListener fetchListener = new FetchListener() {
            @Override
            public void onAdded(Download download) {
                Log.d("DownloadManger", "onAdded " + download.getTag());
            }

            @Override
            public void onCancelled(Download download) {
                Log.d("DownloadManger", "onCancelled " + download.getTag());
            }

            @Override
            public void onCompleted(Download download) {
                Log.d("DownloadManger", "onCompleted " + download.getTag());

                EventsManager.getEventBus().post(new AnalyticsEventBook(AnalyticsEventBook.From.unknow,
                    AnalyticsEventBook.Action.downloadSucceeded, ContentManager.getInstance().getBook(download.getTag())));

                // installDownload moves the file, then removes the Fetch record, which leads to
                // onRemoved.
                installDownload(download);
            }

            @Override
            public void onDeleted(Download download) {
                Log.d("DownloadManger", "onDeleted " + download.getTag());
            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
                Log.d("DownloadManger", "onDownloadBlockUpdated " + download.getTag());

                Log.d("DownloadManger", downloadBlock.getProgress() + "%");

                // Progress is the whole download's percentage, not this block's, and is withheld
                // once the book is marked cancelled.
                if (cancelledTags.get(download.getTag()) == null) {
                    EventsManager.getInstance().publishDownloadProgressEvent(download.getTag(), download.getProgress());
                }
            }

            @Override
            public void onError(Download download, Error error, Throwable throwable) {
                Log.d("DownloadManger", "onError " + download.getTag() + " : " + (error.getHttpResponse() != null ? error.getHttpResponse().getErrorResponse() : "null"));

                EventsManager.getEventBus().post(new AnalyticsEventBook(AnalyticsEventBook.From.unknow,
                    AnalyticsEventBook.Action.downloadFailed, ContentManager.getInstance().getBook(download.getTag())));

                // The failure is reported as FAILED; removing the record then fires onRemoved,
                // which clears the id and the partial file.
                EventsManager.getInstance().publishDownloadCancelEvent(download.getTag(), DownloadCancelEvent.CancelReason.FAILED);

                fetch.remove(download.getId());
            }

            @Override
            public void onPaused(Download download) {
                Log.d("DownloadManger", "onPaused " + download.getTag());
            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                Log.d("DownloadManger", "onProgress " + download.getProgress() + " " + download.getTag());

                if (cancelledTags.get(download.getTag()) == null) {
                    EventsManager.getInstance().publishDownloadProgressEvent(download.getTag(), download.getProgress());
                }
            }

            @Override
            public void onQueued(Download download, boolean waitingOnNetwork) {
                Log.d("DownloadManger", "onQueued " + waitingOnNetwork + " " + download.getTag());

                // Here, in onWaitingNetwork and in onStarted, a cancel that came before Fetch
                // started the download, when cancelDownload had no id to act on, is carried out by
                // cancelling and removing it.
                if (cancelledTags.get(download.getTag()) != null) {
                    fetch.cancel(download.getId()).remove(download.getId());
                }
            }

            @Override
            public void onRemoved(Download download) {
                Log.d("DownloadManger", "onRemoved " + download.getTag());

                // The mark lasts until Fetch confirms the removal, so callbacks for the same tag
                // stay blocked until then.
                if (cancelledTags.get(download.getTag()) != null) {
                    cancelledTags.remove(download.getTag());

                    EventsManager.getInstance().publishDownloadCancelEvent(download.getTag(), DownloadCancelEvent.CancelReason.CANCELED);
                }

                downloadIds.remove(download.getTag());

                // After installDownload the file has already been renamed, so the old path no
                // longer exists and the installed archive is left alone; for cancelled or failed
                // downloads the partial file is deleted here.
                File file = new File(download.getFile());

                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onResumed(Download download) {
                Log.d("DownloadManger", "onResumed " + download.getTag());
            }

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
                Log.d("DownloadManger", "onStarted " + download.getTag());

                if (cancelledTags.get(download.getTag()) == null) {
                    // Ids become known only here, once Fetch actually starts the transfer.
                    downloadIds.put(download.getTag(), download.getId());
                } else {
                    fetch.cancel(download.getId()).remove(download.getId());
                }
            }

            @Override
            public void onWaitingNetwork(Download download) {
                Log.d("DownloadManger", "onWaitingNetwork " + download.getTag());

                if (cancelledTags.get(download.getTag()) != null) {
                    fetch.cancel(download.getId()).remove(download.getId());
                }
            }
        };

        this.fetch.addListener(fetchListener);

        // Without a temp path the folder is not created and existing downloads are not reloaded,
        // though the listener stays registered.
        tmpPath = ContentManager.getInstance().getTmpPath();

        if (tmpPath != null) {
            File tmpFolder = new File(tmpPath);

            if (!tmpFolder.exists()) {
                tmpFolder.mkdirs();
            }

            Log.d("DownloadManger", "TmpFolder : " + tmpFolder.getAbsolutePath());

            retrieveCurrentDownloads();
        } else {
            Log.e("DownloadManger", "Failed to create temporary folder");
        }
    }

    /**
     * Lists each Fetch download's status and tag; the list arrives through the callback, not as a
     * return value.
     */
    public void log() {
        Func<List<Download>> func = new Func<List<Download>>() {
            @Override
            public void call(List<Download> downloads) {
                Log.d("DownloadManger", "Downloads:\n");
                for (Download download : downloads) {
                    String bookId = download.getTag();

                    Log.d("DownloadManger", download.getStatus().name() + ":" + bookId + "\n");
                }
            }
        };

        fetch.getDownloads(func);
    }


    /**
     * Pauses only a download already started, yet publishes the pause event even when no id is
     * known; it returns false in every case.
     */
    public boolean pauseDownload(String bookId) {
        Integer downloadId = this.downloadIds.get(bookId);

        if (downloadId != null) {
            fetch.pause(downloadId);
        }

        EventsManager.getInstance().publishDownloadPauseEvent(bookId);

        return false;
    }

    /**
     * Like pauseDownload: resumes only a known id, always publishes the event and returns false.
     */
    public boolean resumeDownload(String bookId) {
        Integer downloadId = this.downloadIds.get(bookId);

        if (downloadId != null) {
            fetch.resume(downloadId);
        }

        EventsManager.getInstance().publishDownloadResumeEvent(bookId);

        return false;
    }


    /**
     * With no known id, starts a new download and returns its result. Otherwise it asks Fetch for
     * the download and acts in the callback: a DOWNLOADING one is cancelled and removed without a
     * restart, a CANCELLED one is removed, a FAILED one is forgotten and started anew, and any
     * other status is left as is; this branch returns false whatever the callback does.
     */
    public boolean startDownload(String bookId) {
        Integer downloadId = this.downloadIds.get(bookId);

        if (downloadId == null) {
            return this.startNewDownload(bookId);
        } else {
            Func2<Download> listener = download -> {
                switch (download.getStatus()) {
                    case DOWNLOADING :
                        fetch.cancel(download.getId()).remove(download.getId());
                        break;

                    case CANCELLED :
                        fetch.remove(download.getId());
                        break;

                    case FAILED :
                        downloadIds.remove(download.getTag());

                        startNewDownload(download.getTag());
                        break;

                    default:
                        break;
                }
            };

            fetch.getDownload(downloadId, listener);
        }

        return false;
    }

    /**
     * Moves the finished file to tmpPath/<bookId>.zip, so tag "b42" lands at tmpPath + "/b42.zip",
     * and publishes the end event with that path. If the file is gone no event is published, but
     * the Fetch record is still removed, which fires onRemoved and drops the id.
     */
    private void installDownload(Download download) {

        String bookId = download.getTag();

        Log.d("DownloadManger", "StartInstallation " + bookId);

        String path = this.tmpPath + "/" + bookId + ".zip";

        File dlFile = new File(download.getFile());

        if (dlFile.exists()) {
            dlFile.renameTo(new File(path));

            EventsManager.getInstance().publishDownloadEndEvent(bookId, path);
        }


        fetch.remove(download.getId());
    }

    /**
     * Asks the V2 service for a link built from content id, version and book type; with any other
     * current API nothing is requested. The callback carries the book id so the reply reaches
     * handleApiResponse or handleApiError for the right book.
     */
    private void requestDownloadLink(String session, Book book) {
        if (APIManager.getCurrentAPI() instanceof APIServiceV2) {
            APIServiceV2 api = (APIServiceV2) APIManager.getCurrentAPI();

            APIBookLinkParams params = new APIBookLinkParams(session, book.getContentId(), book.getVersion(), book.getBookType());

            APIServiceV2.APIDownloadLinkCallback callback = new APIServiceV2.APIDownloadLinkCallback(book.getId()) {
                @Override
                public void onError(APIError error) {
                    handleApiError(error, this.mBookId);
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    handleApiResponse(response, this.mBookId);
                }
            };

            api.getDownloadLink(params, callback);
        }
    }

    /**
     * Runs from init to resync with Fetch: downloads still DOWNLOADING get their ids back so
     * pause, resume and cancel can reach them, and COMPLETED ones are installed now. Downloads
     * with an empty tag, and all other statuses, are skipped.
     */
    private void retrieveCurrentDownloads() {
        Log.d("DownloadManger", "retrieve current downloads...");

        Func<List<Download>> func = (downloads) -> {
            for (Download download : downloads) {
                String bookId = download.getTag();

                if (!bookId.isEmpty()) {
                    switch (download.getStatus()) {
                        case DOWNLOADING :
                            this.downloadIds.put(bookId, download.getId());
                            break;

                        case COMPLETED:
                            installDownload(download);
                            break;
                    }
                }
            }
        };

        fetch.getDownloads(func);
    }

    /**
     * The request names the book by its api id, while the callback keeps the book id for the
     * response handlers.
     */
    private void fetchBookV2(String session, Book book) {
        APIBookParamsV2 apiBookParamsV2 = new APIBookParamsV2(session, book.getApiId());

        APIManager.getCurrentAPI().book(apiBookParamsV2, new APIServiceV2.APIBookCallback(book.getId()) {
            @Override
            public void onError(APIError error) {
                handleApiError(error, this.mBookId);
            }

            @Override
            public void onSuccess(APIResponse<?> response) {
                handleApiResponse(response, this.mBookId);
            }
        });
    }

    /**
     * Takes the link from a V1 or V2 book response, or the response itself when it is a String. A
     * null response, any other type, a null link or a failed enqueue all end in cancelDownload.
     */
    private void handleApiResponse(@Nullable APIResponse<?> response, String bookId) {
        String link = null;

        if (response != null) {
            Object data = response.getResponse();

            if (data instanceof APIBookResponseV1) {
                link = ((APIBookResponseV1) data).link;
            } else if (data instanceof APIBookResponseV2) {
                link = ((APIBookResponseV2) data).link;
            } else if (data instanceof String) {
                link = data.toString();
            }
        }

        if (link == null || !this.enqueueDownload(bookId, link)) {
            this.cancelDownload(bookId);
        }
    }

    /**
     * An API error is reported with reason CANCELED, not FAILED.
     */
    private void handleApiError(APIError error, String bookId) {
        Log.d("Link", error.getMessage());

        this.cancelDownload(bookId);
    }

    /**
     * The callback here is built with the book's api id, so that id reaches the handlers and
     * enqueueDownload as the book id.
     */
    private void fetchBookV1(String token, Book book) {
        APIBookParamsV1 apiBookParamsV1 = new APIBookParamsV1(token, book.getApiId());

        APIManager.getAPI("v1").book(apiBookParamsV1, new APIServiceV1.APIBookCallback(book.getApiId()) {
            @Override
            public void onError(APIError error) {
                handleApiError(error, this.mBookId);
            }

            @Override
            public void onSuccess(APIResponse<?> response) {
                handleApiResponse(response, this.mBookId);
            }
        });
    }

    /**
     * Picks credentials from the stored login response: a distributor response gives a session, an
     * LMS login uses the user token as session, and a V2 response gives both token and session.
     * With a session, a non-blank stored link is queued at once; otherwise a book with a type asks
     * for a download link and one without asks the V2 book endpoint. A token alone leads to the V1
     * endpoint. With neither, nothing is requested, yet the start event is published and true is
     * returned.
     */
    private boolean startNewDownload(String bookId) {
        Book book = ContentManager.getInstance().getBook(bookId);

        if (book == null) {
            return false;
        }

        Object userInfos = UsersManager.getInstance().getUserInfos();

        String session = null;

        String token = null;

        if (userInfos instanceof APILoginResponseDistrib) {
            session = ((APILoginResponseDistrib) userInfos).getSession();
        } else if (userInfos instanceof APILoginResponseLMS) {
            // LMS users use their user token as the session
            session = UsersManager.getInstance().getUserToken();
        } else if (userInfos instanceof APILoginResponseV2) {
            token = ((APILoginResponseV2) userInfos).token;
            session = ((APILoginResponseV2) userInfos).session;
        }

        // Progress resets to 0 before any request, so a restart does not show the previous value.
        book.setDownloadProgress(0);

        EventsManager.getInstance().publishDownloadStartEvent(bookId);

        if (session != null) {
            if (!StringUtils.isBlank(book.getLink())) {
                // enqueueDownload looks the book up by the api id passed here and returns false
                // when no book matches.
                return this.enqueueDownload(book.getApiId(), book.getLink());
            }

            if (book.getBookType() != null) {
                this.requestDownloadLink(session, book);
            } else {
                this.fetchBookV2(session, book);
            }
        } else if (token != null) {
            this.fetchBookV1(token, book);
        }

        return true;
    }

    private boolean enqueueDownload(String bookId, String url) {
        Book book = ContentManager.getInstance().getBook(bookId);

        if (book == null) {
            return false;
        }

        // A new request starts uncancelled, even when an earlier cancel left its mark unremoved.
        book.setDownloadCanceled(false);
        cancelledTags.remove(book.getId());

        // The random UUID follows the api id with no separator, giving each attempt its own file:
        // api id "a1" gives tmpPath + "/a1" followed by the 36 UUID characters; installDownload
        // later renames it to <bookId>.zip.
        final String destinationPath = this.tmpPath + "/" + book.getApiId() + UUID.randomUUID().toString();

        final Request request = new Request(url, destinationPath);

        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        // The tag is the book id, the key used by downloadIds, cancelledTags and every listener
        // callback.
        request.setTag(book.getId());

        // Both callbacks do nothing; success and errors are handled only through the FetchListener
        // set in init.
        final Func<Request> requestFunction = enqueuedRequest -> {};

        final Func<Error> errorFunction = error -> {};

        fetch.enqueue(request, requestFunction, errorFunction);

        // When called from startNewDownload, this publishes a second start event after the one
        // published there.
        EventsManager.getInstance().publishDownloadStartEvent(bookId);

        return true;
    }
}
