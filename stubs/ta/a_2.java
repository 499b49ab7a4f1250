// Stand-in for the text recognizer's result (the SDK is not served under these names): a() is the
// text read.
package ta;

public class a_2 {

    private final String text;

    a_2(String text) {
        this.text = text;
    }

    public String a() {
        return text;
    }
}
