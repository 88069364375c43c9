// Stand-in for the mobile ads SDK's full-screen content callback: b() dismissed, c() failed to
// show, e() shown.
package g1;

public abstract class j_2 {
    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
