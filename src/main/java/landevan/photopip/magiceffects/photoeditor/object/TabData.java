/*
 * An empty class with no fields, methods or behaviour.
 */
package landevan.photopip.magiceffects.photoeditor.object;

public class TabData {
}
