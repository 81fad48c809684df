package com.almemex.mobile;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.almemex.mobile.utils.Utils;

import java.util.Locale;

/**
 * Reads a text aloud with the platform's TextToSpeech, in Arabic. A speak() asked for before the
 * engine is ready is spoken once it is.
 */
public class ReadSpeaker implements TextToSpeech.OnInitListener {
    private final TextToSpeech tts;
    private String text = "";
    private boolean ready = false, pending = false;

    public ReadSpeaker(Context context) {
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(new Locale("ar"));
            ready = true;
            if (pending) {
                speak();
            }
        }
    }

    /** With html true, the tags are taken out first. */
    public void setText(String text, boolean html) {
        this.text = html ? Utils.html2text(text) : text;
    }

    public void speak() {
        if (!ready) {
            pending = true;
            return;
        }
        pending = false;
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article");
    }

    /** Lets the engine go when the screen closes. */
    public void shutdown() {
        tts.shutdown();
    }
}
