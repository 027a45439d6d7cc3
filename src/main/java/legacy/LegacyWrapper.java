/*
 * Deprecated subclass of c8.c_2 that adds no members of its own.
 */
package legacy;

@Deprecated
public class LegacyWrapper extends c8.c_2 {
}
