// Stand-in for the mobile ads SDK's load error: an ad error reported while loading.
package g1;

public class k_2 extends a_2 {
    public k_2(int code, String domain, String message) {
        super(code, domain, message);
    }
}
