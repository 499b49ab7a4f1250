// Stand-in for the face detection entry point (the SDK is not served under these names).
package sa;

public class c_2 {

    public static d_2 a(e_2 options) {
        return new d_2();
    }
}
