// Stand-in for Firebase events' Event (minified ba.a_2).
package ba;

public class a_2 {
}
