// Stand-in for the leanback library's SpeechRecognitionCallback (not served here): asked to start speech input.
package android.support.v17.leanback.widget;

public interface SpeechRecognitionCallback {
    void recognizeSpeech();
}
