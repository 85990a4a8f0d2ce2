package com.norberen.downloader.storage;

import android.text.TextUtils;
import android.webkit.URLUtil;

import util.log.AppLog;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Utility class for dealing with URL manipulation
 */
public class UrlUtils {

    /**
     * Compared ignoring case in isDownloadable, so "HTML" is a page extension too.
     */
    private static final String[] pageExtensions = new String[]{"php","htm","html"};

    /**
     * Strips off the scheme portion of a URL
     * @param url The URL to strip
     * @return The url with the schemes stripped off
     */
    public static String stripScheme(String url){
        if(url == null)
            return null;

        // Replaces every occurrence, not only a leading scheme, so a URL embedded in the query is
        // also altered.
        url = url.replace("https://","");
        url = url.replace("http://","");

        return url;
    }

    /**
     * Guesses a better file name from the given URL.  Also considers the current URL guess
     * @param url The URL to check for a file name
     * @param contentDisposition The content disposition header value
     * @param mimeType The mine type of the content
     * @return A guessed file name for the given parameters.  Will be null if no name can be guessed
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType){
        // The platform guess and the path-based guess are reconciled below; an empty result from
        // one falls back to the other.
        String guess = URLUtil.guessFileName(url, contentDisposition ,mimeType);
        String selfGuess = getFileName(url);

        AppLog.log("URLUtils guess: " + guess);
        AppLog.log("Self guess: " + selfGuess);

        //If either guess is null, use the other
        if(guess == null || guess.length() == 0)
            return selfGuess;
        if(selfGuess == null || selfGuess.length() == 0)
            return guess;

        //If guesses are the same, return the guess
        if(selfGuess.equalsIgnoreCase(guess))
            return guess;

        // Extensions are taken from the guessed names, not the URL, so a query string never
        // becomes part of them.
        String guessExt = FileUtils.getExtension(guess);
        String selfExt = FileUtils.getExtension(selfGuess);

        //If either extension is null, return the other
        if(guessExt == null || guessExt.length() == 0)
            return selfGuess;
        if(selfExt == null || selfExt.length() == 0)
            return guess;

        //If extensions are the same, return the guess
        if(selfExt.equalsIgnoreCase(guessExt))
            return guess;

        //If only one of the extensions is php, prefer the other guess
        boolean selfExtIsPhp = selfExt.equalsIgnoreCase("php");
        boolean guessExtIsPhp = guessExt.equalsIgnoreCase("php");
        if(selfExtIsPhp && !guessExtIsPhp)
            return guess;
        if(!selfExtIsPhp && guessExtIsPhp)
            return selfGuess;

        // Here both extensions are php or both are not, so these checks never return and selfGuess
        // is returned.
        selfExtIsPhp = selfExt.equalsIgnoreCase("php");
        guessExtIsPhp = guessExt.equalsIgnoreCase("php");

        if(selfExtIsPhp && !guessExtIsPhp)
            return selfGuess;
        if(!selfExtIsPhp && guessExtIsPhp)
            return guess;


        return selfGuess;
    }

    /**
     * Ensures that the given URL contains the correct scheme.  Optionally converts popular file
     * sharing sites to direct links
     * @param url The user entered URL
     * @param convertToDirect if true, will convert popular sharing sites to direct links
     * @return A fully formed and expected URL
     */
    public static String normalizeUrl(String url, boolean convertToDirect){
        //Handle any bad input
        if(url == null || url.length() == 0)
            return "";
        //Attempt to guess the proper scheme, defaulting to http
        if(!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:///")){
            url = "http://" + url;
        }
        if(convertToDirect){
            //Dropbox support
            url = url.replace("www.dropbox.com/s/","dl.dropboxusercontent.com/s/").replace("dropbox.com/s/","dl.dropboxusercontent.com/s/");

            //Pastebin support
            if(!url.endsWith("pastebin.com")&& !url.contains("pastebin.com/raw")){
                url = url.replace("pastebin.com/","pastebin.com/raw/");
            }
        }

        return url;
    }

    /**
     * Strips the 'www.' from a given URL
     * @param url The URL
     * @return The modified URL with 'www.' stripped out
     */
    public static String stripWww(String url){
        if(url == null)
            return null;

        url = url.replace("http://www.", "");
        url = url.replace("https://www.", "");
        url = url.replace("https://","");
        url = url.replace("http://","");

        return url;
    }
    /**
     * Extracts the extension out of a URL
     * Note: Implemented as to avoid issues with URLS containing '.' characters in the path
     * @param url The URL
     * @return The extension portion of the URL, or null if no extension can be extracted
     */
    public static String getExtension(String url){
        String filename = getFileName(url);
        String extension = null;
        if(!TextUtils.isEmpty(filename)){
            int pos = filename.lastIndexOf('.');
            if(pos >= 0){
                extension = filename.substring(pos + 1);
            }
        }
        return extension;
    }

    /**
     * Extracts the file name from the URL
     * @param url The URL to extract from
     * @return The file name portion of the URL
     */
    public static String getFileName(String url){
        // A URL with no slash after the scheme has no path, so no name; a null url throws here.
        if(!stripScheme(url).contains("/"))
            return null;

        String filename = null;

        if(!TextUtils.isEmpty(url)){
            int pos = url.lastIndexOf('#');
            // The fragment is cut before the query because a '#' may follow '?'; e.g.
            // "a/f.zip?x=1#y" gives "f.zip".
            if(pos > 0) {
                url = url.substring(0,pos);
            }
            pos = url.lastIndexOf('?');
            if(pos > 0) {
                url = url.substring(0,pos);
            }

            pos = url.lastIndexOf('/');
            // For "host/dir/" this yields an empty string, not null.
            if(pos >= 0){
                filename = url.substring(pos + 1);
            }

        }
        return filename;
    }

    /**
     * Checks if the given URL is a downloadable file, i.e. does not return any type of HTML page
     * such as .php or .html
     * @param url The URL
     * @return True if the URL is potentially downloadable and does not have an HTML extension
     */
    public static boolean isDownloadable(String url){
        String ext = getExtension(url);

        if(ext == null || ext.length() == 0)
            return false;

        for(String pageExt : pageExtensions){
            if(ext.equalsIgnoreCase(pageExt))
                return false;
        }

        return true;
    }

    /**
     * Creates an ASCII only URL string
     * @param url The Url to encode in ASCII
     * @return An ASCII printable and HTML friendly URL
     */
    public static String toAsciiUrl(String url){
       URI uri = toUri(url);

        if(uri != null) {
            return uri.toASCIIString();
        }

        return null;
    }

    public static URI toUri(String url){
        URI uri = null;
        try {
            URL parsedUrl = new URL(url);
            // The parts are passed as they are to the multi-argument URI constructor, which
            // encodes what a URI may not hold and every '%'; an escape that was already there is
            // then put back, so '+', separators and escapes keep their meaning. A parse failure
            // yields null.
            uri = new URI(new URI(parsedUrl.getProtocol(),
                    parsedUrl.getUserInfo(),
                    parsedUrl.getHost(),
                    parsedUrl.getPort(),
                    parsedUrl.getPath(),
                    parsedUrl.getQuery(),
                    parsedUrl.getRef()).toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1"));

        } catch (MalformedURLException|URISyntaxException ex ) {
        }

        return uri;
    }

    /**
     * Checks if the given URL is a valid HTTP or HTTPS URL.
     * @param url The URL to check
     * @return True if the URL is a valid URL
     */
    public static boolean isValidHttpUrl(String url){
        return (url != null) && url.length() > 0 && !url.equals("http://") && url.startsWith("http") && toUri(url) != null;
    }
}
