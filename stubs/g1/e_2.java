// Stand-in for the mobile ads SDK's ad request and its builder (a_2, built by c()).
package g1;

public class e_2 {
    public static class a_2 {
        public e_2 c() {
            return new e_2();
        }
    }
}
