// Stand-in for the text recognition entry point (the SDK is not served under these names).
package ta;

public class b_2 {

    public static c_2 a(ua.a_2 options) {
        return new c_2();
    }
}
