package com.calriro.KLMaHua.joke.downloadjoke;

import android.view.View;

import com.fo.export.model.ModelItem;
import com.calriro.KLMaHua.joke.JokeListItemViewHolder;
import com.calriro.KLMaHua.joke.JokeListModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * DownloadJokeListItemViewHolder
 */
public class DownloadJokeListItemViewHolder extends JokeListItemViewHolder {

    /**
     * This override function loads different data by different ModelItem.
     *
     */
    @Override
    protected void reloadData(ModelItem modelItem) {

        // call parent's function.
        super.reloadData(modelItem);

        // new image, hide it here.
        newFlagImage.setVisibility(View.GONE);
    }

    /**
     * Loads the Big image with url.
     *
     * @param url The big image's url that loads to the imageview.
     */
    @Override
    public void loadImage(String url) {

        // load big image data.
        webImageView.loadImageFile(url);
    }

    /**
     * load gif from a local file.
     *
     * @param url the gif file path
     */
    @Override
    public void loadGif(String url) {

        // first check is the file is exists. if not exists, do nothing.
        File file = new File(url);
        // When the file is missing, nothing is shown and onClickImage is not called either.
        if(file.exists()) {

            FileInputStream fis = null;

            // read the file header, and check it is gif file.
            try {

                // Any Exception or OutOfMemoryError is swallowed, so a failed read shows nothing.
                fis = new FileInputStream(file);

                // Ten bytes hold the six-byte GIF signature that onLoadGifSuccess checks.
                byte[] b = new byte[10];

                // read the first 10 bytes.
                fis.read(b);

                // add a common function.
                onLoadGifSuccess(b);
            }
            catch (Exception e) {

            }
            catch (OutOfMemoryError e) {

            }
            finally {

                // The stream is closed on every path, including after a failed read.
                if(fis != null) {
                    try {
                        fis.close();
                    }
                    catch (IOException e) {
                    }
                    fis = null;
                }
            }
        }
    }

    /**
     * Shows the gif if the data has a gif header, otherwise opens the image.
     */
    @Override
    public void onLoadGifSuccess(byte[] b) {

        // if gif image view is invisible.
        if(gifView.getVisibility() == View.GONE) {

            // check the gif header.
            if(b != null && b.length > 5 &&  b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8' && (b[4] == '9' || b[4] =='7') && b[5] =='a')
            {
                // get the item
                JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;

                // load gif image.
                gifView.setVisibility(View.VISIBLE);
                // This runs only for a GIF87a or GIF89a signature. The GIF loads from
                // item.bigImageUrl, not from the url that was checked.
                gifView.load(item.bigImageUrl);
            }
            else {
                // Data that is not a GIF goes to the fragment's onClickImage, which opens the
                // full-size image. The listener must implement JokeListItemViewListener.
                if (listener != null) {
                    ((JokeListItemViewListener) listener).onClickImage(modelItem);
                }
            }
        }
    }
}
