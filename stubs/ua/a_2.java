// Stand-in for the text recognizer's options (the SDK is not served under these names): c is the
// default, Latin script.
package ua;

public class a_2 {

    public static final a_2 c = new a_2();
}
