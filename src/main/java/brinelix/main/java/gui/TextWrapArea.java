package brinelix.main.java.gui;

import javax.swing.JTextArea;

/**
 * <p>
 * Subclass of {@link JTextArea} that supports wrapping of text at word boundaries.
 */
public class TextWrapArea extends JTextArea
{
   private static final long serialVersionUID = 8071353455478175266L;


   /**
    * <p>
    * Creates a new {@link TextWrapArea} instance.
    */
   public TextWrapArea()
   {
      this("");
   }


   /**
    * <p>
    * Creates a new {@link TextWrapArea} instance.
    *
    * @param text The initial text.
    */
   public TextWrapArea(final String text)
   {
      // Word wrap needs both settings. setLineWrap turns wrapping on, and setWrapStyleWord makes
      // breaks fall between words instead of mid-word.
      super(text);

      setWrapStyleWord(true);
      setLineWrap(true);
   }
}
