/*
 * Holds the position and pixel size of the drawing view in mutable int fields. The parameterless
 * factory makes an all-zero viewport, and the four-argument factory requires a positive width and
 * height. The setters change the fields afterwards.
 */
package jp.garbevo.skit;

/** SKITを描画するビューの情報を保持するクラス。 */
public class ViewportInfo {

    /**
     * このクラスのインスタンスを生成します。
     *
     * @return 生成されたインスタンス
     */
    public static ViewportInfo create() {

        // This path skips the size checks, so it is the only way to get a zero width and height at
        // creation.
        return new ViewportInfo(0, 0, 0, 0);
    }

    /**
     * このクラスのインスタンスを生成します。
     *
     * @param _x 描画位置のx座標値
     * @param _y 描画位置のy座標値
     * @param _width ビューの幅[px]
     * @param _height ビューの高さ[px]
     * @return 生成されたインスタンス
     */
    public static ViewportInfo create(
            int _x,
            int _y,
            int _width,
            int _height) {

        // Zero and negative sizes both throw here, although the message mentions only negative
        // values.
        if (_width <= 0) {
            throw new IllegalArgumentException("_width < 0");
        }
        if (_height <= 0) {
            throw new IllegalArgumentException("_height < 0");
        }

        return new ViewportInfo(_x, _y, _width, _height);
    }

    /**
     * 描画位置のx座標値を返します。
     * @return 描画位置のx座標値
     */
    public int X() {
        return m_x;
    }

    /**
     * Position values are not checked, so negative coordinates are allowed.
     */
    public void setX(final int _x) {
        m_x = _x;
    }

    /**
     * 描画位置のy座標値を返します。
     * @return 描画位置のy座標値
     */
    public int Y() {
        return m_y;
    }

    public void setY(final int _y) {
        m_y = _y;
    }

    /**
     * ビューの幅[px]を返します。
     * @return ビューの幅[px]
     */
    public int width() {
        return m_width;
    }

    public void setWidth(final int _width) {

        // Unlike the four-argument factory, this accepts zero and rejects only negative values.
        if (_width < 0) {
            throw new IllegalArgumentException("_width < 0");
        }

        m_width = _width;
    }

    /**
     * ビューの高さ[px]を返します。
     * @return ビューの高さ[px]
     */
    public int height() {
        return m_height;
    }

    public void setHeight(final int _height) {

        if (_height < 0) {
            throw new IllegalArgumentException("_height < 0");
        }

        m_height = _height;
    }

    private ViewportInfo(
            int _x,
            int _y,
            int _width,
            int _height) {
        m_x = _x;
        m_y = _y;
        m_width = _width;
        m_height = _height;
    }

    /**
     * The fields are mutable and not synchronized, so sharing one instance across threads needs
     * outside locking.
     */
    private int m_x;
    private int m_y;
    private int m_width;
    private int m_height;
}
