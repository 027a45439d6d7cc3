// Stand-in for Firebase events' EventHandler (minified ba.b_2): a(event) handles the event.
package ba;

public interface b_2 {
    void a(a_2 event);
}
