/*
 * Downloads the header and fallback images from the UI configuration, and each message author's
 * avatar. The header and fallback downloads write the fetched path back into the UiConfig, or an
 * empty path on failure. Avatars use a cache keyed by URL. downloadAvatarImage uses the cache
 * entry's timestamp, success flag and etag to choose a refreshing fetch, a plain fetch or an
 * immediate failure. The callback then updates the cache, the author's stored avatar path and the
 * message's download state.
 */
package app.chat;

import app.config.AppConfig;
import app.download.ImageFetcher;
import app.network.ImageCacheEntry;
import app.network.NetworkErrorCodes;
import app.platform.Platform;
import app.uiconfig.UiConfig;
import app.util.StringUtils;
import util.FileUtils;

public class ImageDownloader {
    public static void downloadAgentFallbackImage(Platform di, final AppConfig config) {
        final UiConfig uicconfig = config.getUiConfig();
        final String url = uicconfig.getAgentFallbackImageUrl();

        downloadImage(di, config, uicconfig, url, "agentFallbackImageUrl");
    }

    public static void downloadAvatarImage(final Platform di, final AppConfig config, final Message message) {
        final Author2 author = message.author;
        final UiConfig uicconfig = config.getUiConfig();
        final String url = uicconfig.getAvatarUrl(author.authorId);

        if (StringUtils.isNotEmpty(url)) {
            ImageCacheEntry cachedImage = getCachedImage(di, url);
            // Without a cache entry the timestamp is 0, so the elapsed time is the full current
            // epoch milliseconds, and the refresh branch runs unless the interval is larger still.
            long lastdownloaded = cachedImage != null ? cachedImage.timestamp : 0;
            boolean success = cachedImage != null && cachedImage.success;

            // Example: with a 3,600,000 ms interval and an entry written ten minutes ago there is
            // no refresh. A successful entry fetches with shouldCache false. A failed entry
            // reports failure at once, so a failed avatar is not retried until the interval
            // passes.
            if (System.currentTimeMillis() - lastdownloaded > config.getUiConfig().getAvatarRefreshInterval()) {
                fetchAvatarImage(di, config, url, cachedImage, true, message);
            } else if (success) {
                fetchAvatarImage(di, config, url, cachedImage, false, message);
            } else {
                message.setAvatarImageDownloadState(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOAD_FAILED);
            }
        } else {
            // With no avatar URL for this author, the default avatar path is saved and the state
            // set to downloaded, without any fetch.
            saveAvatarUrl(di, message.getDefaultAvatarPath(), message);
            message.setAvatarImageDownloadState(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOADED);
        }
    }

    private static void fetchAvatarImage(final Platform di, final AppConfig config, final String url, final ImageCacheEntry cachedImage, final boolean shouldCache, final Message message) {
        message.setAvatarImageDownloadState(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOADING);
        // The cached etag, or an empty string when nothing is cached, is passed to the fetcher
        // with the URL.
        ImageFetcher.fetchWithCache(di, config, shouldCache, url, url, cachedImage != null ? cachedImage.etag : "", new ImageFetcher.Callback() {
            @Override
            public void onSuccess(String requestURI, String avatarUrl, String oldAvatarUrl, String warnings) {
                // Only a refreshing fetch rewrites the cache entry and deletes the previously
                // saved local file before the new path is stored.
                if (shouldCache) {
                    cacheImageUrl(di, url, oldAvatarUrl, true);
                    FileUtils.deleteFile(message.author.localAvatarPath);
                }
                saveAvatarUrl(di, avatarUrl, message);
                message.setAvatarImageDownloadState(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOADED);
            }

            @Override
            public void onFailure(String requestURI, int errorCode, String errorString) {
                // NOT_MODIFIED counts as downloaded and keeps the existing local path; a
                // refreshing fetch only updates the cache timestamp.
                if (errorCode == NetworkErrorCodes.NOT_MODIFIED) {
                    if (shouldCache) {
                        touchImageCache(di, requestURI);
                    }
                    message.setAvatarImageDownloadState(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOADED);
                } else {
                    // Any other error records a failed cache entry on a refreshing fetch, clears
                    // the stored path and marks the download failed.
                    if (shouldCache) {
                        cacheImageUrl(di, requestURI, "", false);
                        FileUtils.deleteFile(message.author.localAvatarPath);
                    }
                    saveAvatarUrl(di, "", message);
                    message.setAvatarImageDownloadState(Message.AvatarImageDownloadState.AVATAR_IMAGE_DOWNLOAD_FAILED);
                }
            }
        });
    }

    public static void downloadBotFallbackImage(final Platform di, final AppConfig config) {
        final UiConfig uicconfig = config.getUiConfig();
        final String url = uicconfig.getBotFallbackImageUrl();

        downloadImage(di, config, uicconfig, url, "botFallbackImageUrl");
    }

    public static void downloadHeaderImage(final Platform di, final AppConfig config) {
        final UiConfig uicconfig = config.getUiConfig();
        final String url = uicconfig.getHeaderImageUrl();

        downloadImage(di, config, uicconfig, url, "headerImageUrl");
    }

    private static void cacheImageUrl(Platform di, String requestURI, String oldAvatarUrl, boolean success) {
        // Entries are stamped with the current time, which downloadAvatarImage compares with the
        // refresh interval.
        ImageCacheEntry image = new ImageCacheEntry(requestURI, oldAvatarUrl, System.currentTimeMillis(), success);
        di.getImageCacheDao().put(requestURI, image);
    }

    public static void downloadAllImages(final Platform di, final AppConfig config) {
        final UiConfig uicConfig = config.getUiConfig();

        // Nothing is fetched when the UI config is disabled, and each image is fetched only while
        // its local path is empty.
        if (uicConfig.isEnabled()) {
            if (StringUtils.isEmpty(uicConfig.getAgentFallbackImageLocalPath())) {
                downloadAgentFallbackImage(di, config);
            }

            if (StringUtils.isEmpty(uicConfig.getBotFallbackImageLocalPath())) {
                downloadBotFallbackImage(di, config);
            }

            if (StringUtils.isEmpty(uicConfig.getHeaderImageLocalPath())) {
                downloadHeaderImage(di, config);
            }
        }
    }

    private static void touchImageCache(Platform di, String requestURI) {
        di.getImageCacheDao().update(requestURI, System.currentTimeMillis(), true);
    }

    private static void saveAvatarUrl(Platform di, String avatarUrl, Message message) {
        message.author.localAvatarPath = avatarUrl;
        di.getConversationDao().insertOrUpdateMessage(message);
    }

    private static void downloadImage(Platform di, final AppConfig config, final UiConfig uiconfig, final String url, final String offlineKey) {
        ImageFetcher.fetch(di, config, url, offlineKey, new ImageFetcher.Callback() {
            @Override
            public void onSuccess(String uuid, String filePath, String oldPath, String requestURI) {
                // Success stores the file path with the callback's fourth argument; failure stores
                // an empty path with the error string.
                uiconfig.setImageLocalPath(filePath, requestURI);
            }

            @Override
            public void onFailure(String uuid, int errorCode, String errorString) {
                uiconfig.setImageLocalPath("", errorString);
            }
        });
    }

    private static ImageCacheEntry getCachedImage(Platform di, String url) {
        return di.getImageCacheDao().get(url);
    }
}
