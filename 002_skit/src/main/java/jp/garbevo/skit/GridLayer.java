/*
 * Paints a background grid on a transparent component by calling SKITPanelHelper.drawBasedGrid
 * twice. Each call uses the model's grid spacing and view-to-model transform, and the model is
 * read again on every paint.
 */
package jp.garbevo.skit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class GridLayer extends Component {
    /**
     * Rejects a null model or a non-positive size. The private constructor makes this the only
     * entry point.
     */
    public static GridLayer create(ReadOnlySKITModel _model, int _width, int _height) {
        if(_model == null) {
            throw new IllegalArgumentException("_model is null");
        }
        
        if(_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }
        
        if(_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }
        
        return new GridLayer(_model, _width, _height);
    }
    
    /**
     * The two passes differ only in the third argument, -2 and then 0. Both use the same
     * translucent white, so pixels drawn by both passes come out more opaque.
     */
    @Override
    public void paint(Graphics _g) {
        final Graphics2D g = (Graphics2D)_g;
        final Dimension dimension = getSize();
        
        g.setColor(GRID_COLOR);
        SKITPanelHelper.drawBasedGrid(g, m_model.getGridSpace(), -2, m_model.getViewToModel(), dimension.getWidth(), dimension.getHeight());
        SKITPanelHelper.drawBasedGrid(g, m_model.getGridSpace(), 0, m_model.getViewToModel(), dimension.getWidth(), dimension.getHeight());
    }
    
    private GridLayer(ReadOnlySKITModel _model, int _width, int _height) {
        m_model = _model;
        
        setBackground(new Color(0, 0, 0, 0));
        setSize(_width, _height);
    }
    
    /**
     * An alpha of 25 out of 255 makes each grid line about 10 percent opaque.
     */
    private static final Color GRID_COLOR = new Color(255, 255, 255, 25);
    
    private final ReadOnlySKITModel m_model;
}

/* EOF */
