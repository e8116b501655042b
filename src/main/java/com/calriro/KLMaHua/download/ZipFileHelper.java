package com.calriro.KLMaHua.download;

/**
 * The OLD download package's name for the joke-pack unzipper; the one implementation is
 * {@link com.calriro.KLMaHua.fragment.jokedownload.ZipFileHelper}.
 */
public class ZipFileHelper extends com.calriro.KLMaHua.fragment.jokedownload.ZipFileHelper {
}
