// Stand-in for the face detector's options (the SDK is not served under these names); the
// performance mode that the builder takes makes no difference to facedetect.
package sa;

public class e_2 {

    public static class a_2 {
        public a_2 b(int performanceMode) {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
