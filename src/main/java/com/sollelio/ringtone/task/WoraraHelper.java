/*
 * Builds the ringtone server's request URLs from one base address. Search-style URLs already
 * contain '?', so getPage and the artist-and-title URL append with '&'; e.g.
 * getPage(getLatestAdded(), 2) gives .../search/?list=latest&page=2. User-supplied values go
 * through Uri.encode.
 */
package com.sollelio.ringtone.task;

import android.net.Uri;

/**
 * Builds the ringtone server's request URLs. Every list URL carries a query already, so that
 * "&order=..." and {@link #getPage(String, int)} can be appended to it.
 */
public class WoraraHelper {

  private static final String SERVER = "http://ringtone-server.example/ringtone/";

  public static String getSearchURL(String keyword) {
    return SERVER + "search/?kw=" + Uri.encode(keyword);
  }

  /**
   * The url must already carry a query, as the search-style URLs here do.
   */
  public static String getPage(String url, int page) {
    return url + "&page=" + page;
  }

  public static String getWeeklyTopDownload() {
    return SERVER + "search/?list=weekly";
  }

  public static String getLatestAdded() {
    return SERVER + "search/?list=latest";
  }

  public static String getCategoryURL(String category) {
    return SERVER + "search/?category=" + Uri.encode(category);
  }

  public static String getCategoryListURL() {
    return SERVER + "categories/";
  }

  public static String getHotMusicURL() {
    return SERVER + "hot/";
  }

  /**
   * Reuses the artist URL; e.g. artist a and title b give .../search/?artist=a&title=b.
   */
  public static String getByArtistAndTitleURL(String artist, String title) {
    return getByArtistURL(artist) + "&title=" + Uri.encode(title);
  }

  public static String getByAuthor(String author) {
    return SERVER + "search/?author=" + Uri.encode(author);
  }

  public static String getByArtistURL(String artist) {
    return SERVER + "search/?artist=" + Uri.encode(artist);
  }

  /**
   * The name is encoded as one path segment, so a '/' inside it becomes %2F.
   */
  public static String getThumbnailURL(String thumbnail) {
    return SERVER + "thumbnail/" + Uri.encode(thumbnail);
  }
}
