package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLayeredPane;
import javax.swing.OverlayLayout;

/**
 * The {@code AdaptiveLayeredPane} allows to build layered windows whose components automatically adapt to
 * their parent window resize, thus adapting to it automatically.
 *
 */
public final class AdaptiveLayeredPane
    extends JLayeredPane{

    private static final long serialVersionUID = 5846164292171177634L;

    /**
     * Creates the underlying {@code JLayeredPane} structure needed by this class.
     *
     */
    public AdaptiveLayeredPane(){
        // Every child is stretched to the whole pane, so the layers always overlap exactly and
        // follow resizes.
        setLayout(new OverlayLayout(this){

            private static final long serialVersionUID = -344957714949427992L;

            @Override
            public void layoutContainer(Container target){
                for (Component component : target.getComponents()){
                    // Bounds are reset on each layout pass, ignoring the children's preferred
                    // sizes.
                    component.setBounds(0, 0, target.getWidth(), target.getHeight());
                }
            }

        });
    }

}
