package com.norberen.downloader.model;

import java.util.Objects;

/**
 * One saved favorite: a URL and a title. Two favorites are equal when their URLs are, which is
 * how FavoritesManager.add rejects duplicates.
 */
public class Favorite {

    private String url;
    private String title;

    public Favorite() {
    }

    public Favorite(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        // Titles are ignored, so the same URL under two titles is one favorite. Two favorites with
        // null URLs are equal.
        return o instanceof Favorite && Objects.equals(url, ((Favorite) o).url);
    }

    @Override
    public int hashCode() {
        // Hashes only the URL, to stay consistent with equals.
        return Objects.hashCode(url);
    }

    /**
     * The export line, "url title", which FavoritesIO.parseFavorite splits at the first space.
     */
    @Override
    public String toString() {
        return url + " " + title;
    }
}
