package unnamed;

/**
 * Base of the game's text tables. GameTexts keeps its texts in static arrays, so nothing is
 * declared here.
 */
public abstract class TextBase {
}
