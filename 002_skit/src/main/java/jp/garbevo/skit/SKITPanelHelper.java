/*
 * Draws the editor's overlays onto a Graphics2D: a reference grid, sampled curves, Bezier
 * segments, arrow heads, primitive type labels, guide boxes and the fuzzy region shared by a
 * multipoint. Grid drawing moves view corners into model space and then into unit grid
 * coordinates, where createUnitGridBox rounds them outward to whole cells. drawGrid then maps each
 * integer lattice line back through the grid matrix and the model-to-view matrix. Curve helpers
 * draw the given coordinates as they are, and most of them use whatever stroke and paint the
 * caller has already set on the Graphics2D.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;

import jp.garbevo.jftk.MultiPoint;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.convex.ConvexHull;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.ParametricCurve;
import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.CircularArc;
import jp.garbevo.jftk.curve.primitive.ClosedFreeCurve;
import jp.garbevo.jftk.curve.primitive.Ellipse;
import jp.garbevo.jftk.curve.primitive.EllipticArc;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.shaper.snapper.SnappingTargetData;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * SKITPaneで用いるヘルパーライブラリです
 */
class SKITPanelHelper
{
    /**
     * Integer cell range in unit grid coordinates: (x, y, z) is the lowest corner and width,
     * height and depth count cells, so drawGrid draws lines at every integer from x to x+width
     * inclusive.
     */
    private static class Box
    {
        //! Boxの始点x座標を返します。
        public int x(){return x;}
        //! Boxの始点y座標を返します。
        public int y(){return y;}
        //! Boxの始点z座標を返します。
        public int z(){return z;}
        //! Boxのx軸幅を返します。
        public int width(){return width;}
        //! Boxのy軸幅を返します。
        public int height(){return height;}
        //! Boxのz軸の幅を返します。
        public int depth(){return depth;}

        private final int x;
        private final int y;
        private final int z;
        private final int width;
        private final int height;
        private final int depth;

        private Box(int _x, int _y, int _z, int _width, int _height, int _depth)
        {
            x = _x;
            y = _y;
            z = _z;
            width = _width;
            height = _height;
            depth = _depth;
        }
    }

    /**
     * 基準グリッドを描画します
     * @param _g 描画対象
     * @param _basedGridSpace 基準グリッド
     * @param _relativeGridResoltion 基準グリッド空間からの相対分解能
     * @param _matViewToModel ビューからモデルへの変換行列
     * @param _width 画像幅
     * @param _height 画像高さ
     */
    static void drawBasedGrid(Graphics2D _g, GridSpace _basedGridSpace, int _relativeGridResoltion, TransformMatrix _matViewToModel, double _width, double _height)
    {
        // 基準グリッドに対してグリッドの解像度を調整する．
        GridSpace gridSpace = _basedGridSpace;
        // A negative resolution calls downResolution that many times and a positive one calls
        // upResolution, so -2 gives two downResolution calls and 0 keeps the base grid; at most
        // one of these loops runs.
        for(int i=0; i>_relativeGridResoltion; --i) gridSpace = gridSpace.downResolution();
        for(int i=0; i<_relativeGridResoltion; ++i) gridSpace = gridSpace.upResolution();
        final TransformMatrix grid = gridSpace.grid();

        // The inverse maps model coordinates back to the view, where the grid lines are drawn.
        final TransformMatrix matModelToView = _matViewToModel.inverse();

        // 画面の四隅の頂点を座標系変換する．
        final Point leftTop = Point.createXYZ(0, 0, 0).transform(_matViewToModel);
        final Point rightTop = Point.createXYZ(_width, 0, 0).transform(_matViewToModel);
        final Point leftBottom = Point.createXYZ(0, _height, 0).transform(_matViewToModel);
        final Point rightBottom = Point.createXYZ(_width, _height, 0).transform(_matViewToModel);

        // 変換しなかったグリッドで，画面の四隅の頂点の座標系について四角形の大きさを調べる．
        final TransformMatrix invGrid = grid.inverse();
        // In unit grid coordinates one grid cell spans one unit, so the bounding cells of these
        // four corners cover the whole visible area.
        final Point unitLeftTop = leftTop.transform(invGrid);
        final Point unitRightTop = rightTop.transform(invGrid);
        final Point unitLeftBottom = leftBottom.transform(invGrid);
        final Point unitRightBottom = rightBottom.transform(invGrid);
        // For example, corners with x between -0.3 and 2.6 give a box from x = -1 to 3, which is 4
        // cells wide.
        final Box box = createUnitGridBox(new Point[]{unitLeftTop, unitRightTop, unitLeftBottom, unitRightBottom});

        // 線の太さを設定する
        double strokeWidth = 1;
        final BasicStroke wideStroke;
        // A finer grid gets a 1-pixel dashed line whose dash lengths come from grid.scalalize():
        // with a value of 8 the dash is 4, the gap is 12 and the phase is 10. The base grid and
        // coarser grids get a solid line of width 2^(-0.8 r): r = 0 gives 1, r = -1 gives about
        // 1.74 and r = -2 gives about 3.03.
        if(_relativeGridResoltion > 0)
        {
            // 点線
            wideStroke = new BasicStroke((float)strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{(float)(grid.scalalize()/2), (float)(grid.scalalize() * 3 / 2)}, (float)(grid.scalalize() * 5 / 4));
        }
        else
        {
            // ベースグリッド線の太さから少しずつ細く調整する
            strokeWidth = Math.pow(2, -_relativeGridResoltion*0.8);
            wideStroke = new BasicStroke((float)strokeWidth);
        }

        _g.setStroke(wideStroke);    
        
        // グリッド空間に変換しなかった画面の四隅の頂点と，変換したグリッドから四角形に囲まれたグリッドを計算する．
        drawGrid(_g, box, grid, matModelToView);
        // Only the base grid marks its origin, which is the translation column of the grid matrix,
        // with a circle whose diameter is one grid cell in view units.
        if(_relativeGridResoltion == 0)
        {
            // This is the grid step in model units scaled into view units, so the circle radius is
            // half a cell.
            final double span = grid.scalalize() * matModelToView.scalalize();
            Point origin = Point.createXYZ(grid.get(0, 3), grid.get(1, 3), grid.get(2, 3));
            origin = origin.transform(matModelToView);
            drawCircle(_g, origin, span / 2);
        }
    }

    /**
     * グリッドに囲まれた領域を表示します
     * @param _g 画像
     * @param _p 表示対象の座標
     * @param _gridSpace グリッド空間
     * @param _matModelToView モデルからビューへの変換
     */
    static void drawGridBox(Graphics2D _g, Point _p, GridSpace _gridSpace, TransformMatrix _matModelToView)
    {
        final TransformMatrix grid = _gridSpace.grid();
        // Half a grid step, so the four probe points reach half a cell to each side of _p in x and
        // y.
        final double span = grid.scalalize() / 2;

        // _p から span だけ元の世界ではずれたグリッドのを計算する
        final TransformMatrix invGrid = grid.inverse();
        // Offsetting _p in model space before moving into grid coordinates means the box covers
        // the cells that lie within half a step of _p along x and y.
        final Point[] points = new Point[]
        {
            Point.createXYZ(_p.x() + span, _p.y(), _p.z()).transform(invGrid),
            Point.createXYZ(_p.x(), _p.y() + span, _p.z()).transform(invGrid),
            Point.createXYZ(_p.x() - span, _p.y(), _p.z()).transform(invGrid),
            Point.createXYZ(_p.x(), _p.y() - span, _p.z()).transform(invGrid)
        };
        // All four probes share _p's z, so the depth is 0 when that z falls exactly on a grid
        // plane and 1 otherwise.
        final Box box = createUnitGridBox(points);

        final BasicStroke wideStroke = new BasicStroke(1f);
        _g.setStroke(wideStroke);

        drawGrid(_g, box, grid, _matModelToView);
    }

    /**
     * フラグメントを描画します
     * @param _g "画像" 対象画像
     * @param _curve "フラグメント" 描画対象
     */
    static void drawFragment(Graphics2D _g, ParametricCurve _curve)
    {
        // Samples are spaced every 0.01 of the parameter range, with at least two: a range of
        // length 1.0 gives 100 points, and a range of 0.005 gives 2.
        final int num = (int)Math.max(2.0, Math.ceil(_curve.range().length() / 0.01));
        final Point[] evaluated = _curve.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);
        for(Point p : evaluated)
        {
            // Each sample is drawn as an outline circle whose radius is the point's fuzziness.
            drawCircle(_g, p, p.fuzziness());
        }
    }

    /**
     * プリミティブを描画します
     * @param _g "画像" 対象画像
     * @param _primitive "プリミティブ" 描画対象
     */
    static void drawPrimitive(Graphics2D _g, PrimitiveCurve _primitive)
    {
        // bezier 変換、描画する。
        for(BezierCurve bezier : _primitive.convert())
        {
            // Each converted segment is drawn with the stroke and paint already set on _g.
            drawBezierCurve(_g, bezier);
        }
    }

    /**
     * ベジェ曲線を描画します
     * @param _g "画像" 対象画像
     * @param _bezier "ベジェ曲線" 描画対象
     */
    static void drawBezierCurve(Graphics2D _g, BezierCurve _bezier)
    {
        // Treated as a cubic: it needs at least four control points, and only the first four are
        // used.
        final Path2D.Double path = new Path2D.Double();
        final Point[] cp = _bezier.controlPoints();
        path.moveTo(cp[0].x(), cp[0].y());
        path.curveTo(cp[1].x(), cp[1].y(), cp[2].x(), cp[2].y(), cp[3].x(), cp[3].y());
        _g.draw(path);
    }

    /**
     * ファジー点群を描画します
     * @param _g "画像" 対象画像
     * @param _points "点群" 描画対象
     */
    static void drawFuzzyPoints(Graphics2D _g, Point[] _points)
    {
        for(Point p : _points)
        {
            drawCircle(_g, p, p.fuzziness());
        }
    }

    /**
     * 曲線の方向を表す矢印を描画します
     * @param _g "画像" 対象画像
     * @param _curve "曲線" 描画対象
     */
    static void drawArrowHeadOfCurve(final Graphics2D _g, final PrimitiveCurve _curve)
    {
        // Searches backward from the last segment of the last Bezier for a control-polygon edge
        // whose direction gives a usable angle, and draws one arrow at that edge's end point.
        final BezierCurve[] beziers = _curve.convert();
        for(int i=0; i<beziers.length; ++i)
        {
            // データの後ろから見ていく
            final Point[] cp = beziers[beziers.length - i - 1].controlPoints();
            final int degree = cp.length - 1;
            for(int j=0; j<degree; ++j)
            {
                // The pair (cp[n-2], cp[n-1]) comes first, then (cp[n-3], cp[n-2]), and so on, so
                // the arrow sits as close to the curve's end as possible.
                final Point start = cp[cp.length - j - 2];
                final Point end = cp[cp.length - j - 1];
                // 角度を算出する
                final Vector vector = Vector.createSE(start, end);
                final boolean result = fillArrawHead(_g, end, vector, 15d, Math.PI / 4d);
                // Stops after the first arrow that is drawn; a false result, such as from a
                // zero-length edge, moves the search to the previous edge.
                if(result)
                    return;
            }
        }
    }

    /**
     * 短冊のような矢印を描画します．
     * @param _g "画像" 対象画像
     * @param _point "位置" 描画位置の中心
     * @param _vector "ベクトル" 矢印の方向を規定する．
     * @param _length "矢印の長さ" 矢印の長さ
     * @param _acuteAngle "鋭角の角度" 矢印の鋭角の角度
     * @return 描画できた場合はtrue、方向が求まらない場合はfalse
     */
    static boolean fillArrawHead(final Graphics2D _g, final Point _point, final Vector _vector, final double _length, final double _acuteAngle)
    {
        // With a length of 15 and an angle of π/4, halfLength is 7.5 and halfWidth is 15·tan(π/8),
        // about 6.21. The tip is 7.5 ahead of _point and the base is 7.5 behind it.
        final double halfLength = _length / 2d;
        final double halfWidth = _length * Math.tan(_acuteAngle / 2d);

        //  ______
        // <
        //  `````` が基本形
        final Point[] vertices = new Point[]
        {
            Point.createXYZ(-halfLength, -halfWidth, 0d),
            Point.createXYZ(+halfLength, 0d, 0d),
            Point.createXYZ(-halfLength, +halfWidth, 0d),
        };

        // 回転させる
        final Vector initVector = Vector.createXYZ(1d, 0d, 0d);
        // A NaN angle leaves the arrow direction undefined, so nothing is drawn and the caller can
        // try another edge.
        double angle = initVector.angle(_vector);
        if(Double.isNaN(angle))
            return false;

        // The angle is made negative when the vector points toward negative y, so the rotation
        // about z turns the shape toward that side.
        if(_vector.y() < 0d)
            angle *= -1d;
        // The rotation is combined with a translation to _point, so the base shape, centred at the
        // origin, ends up centred on _point and pointing along _vector.
        TransformMatrix mat = TransformMatrix.rotation(angle, Vector.createXYZ(0d, 0d, 1d));
        // 平行移動する
        mat = mat.product(TransformMatrix.translation(_point.x(), _point.y(), _point.z()));

        for(int i=0; i<vertices.length; ++i)
        {
            vertices[i] = vertices[i].transform(mat);
        }
        fillPolygon(_g, vertices);
        return true;
    }

    /**
     * 与えられた中心と半径を持つ円を塗りつぶします．
     * @param _g "画像" 対象画像
     * @param _center "中心" 円の中心
     * @param _radius "半径" 円の半径
     */
    static void fillCircle(Graphics2D _g, Point _center, double _radius)
    {
        // The Ellipse2D bounding box is the center minus the radius with side 2r: a center of (10,
        // 10) and a radius of 3 give the box (7, 7, 6, 6).
        final double size = _radius * 2d;
        final double x = _center.x() - _radius;
        final double y = _center.y() - _radius;
        final Ellipse2D circle = new Ellipse2D.Double(x, y, size, size);
        _g.fill(circle);
    }

    /**
     * 円を描画します
     * @param _g "画像" 描画対象画像
     * @param _center "中心" 描画対象円の中心
     * @param _radius "半径" 描画対象円の半径
     */
    static void drawCircle(Graphics2D _g, Point _center, double _radius)
    {
        // Uses the same bounding box as fillCircle but strokes the outline with the current
        // stroke.
        final double size = _radius * 2d;
        final double x = _center.x() - _radius;
        final double y = _center.y() - _radius;
        final Ellipse2D circle = new Ellipse2D.Double(x, y, size, size);
        _g.draw(circle);
    }

    /**
     * 線を描画します
     * @param _g "画像" 描画対象画像
     * @param _pre "前点" 描画対象線の始点
     * @param _post "後点" 描画対象線の終点
     */
    static void drawLine(Graphics2D _g, Point _pre, Point _post)
    {
        // Only x and y are used, and z is dropped.
        final Line2D line = new Line2D.Double(_pre.x(), _pre.y(), _post.x(), _post.y());
        _g.draw(line);
    }

    /**
     * 多角形を塗りつぶします
     * @param _g "画像" 描画対象画像
     * @param _vertices "頂点" 経由点
     */
    static void fillPolygon(Graphics2D _g, Point[] _vertices)
    {
        // Needs at least one vertex; closePath joins the last vertex back to the first.
        final Path2D.Double path = new Path2D.Double();
        path.moveTo(_vertices[0].x(), _vertices[0].y());
        for(int i=1; i<_vertices.length; ++i)
        {
            path.lineTo(_vertices[i].x(), _vertices[i].y());
        }
        path.closePath();

        _g.fill(path);
    }

    /**
     * プリミティブの種類を描画します
     * @param _g "画像" 描画対象画像
     * @param _primitive "曲線" 描画対象曲線
     * @param _font "フォント" 描画フォント
     * @param _fgColor "前景色" 文字の色
     * @param _bgColor "背景色" 影の色
     */
    static void drawPrimitiveType(Graphics2D _g, PrimitiveCurve _primitive, Font _font, Color _fgColor, Color _bgColor)
    {
        // The shadow is offset by 8% of the font size in both x and y, so a 20-point font gives
        // 1.6.
        final float shadowDistance = _font.getSize2D() * 0.08f;
        // 中心点を求める。
        final Range range = _primitive.range();
        // The label is placed at the middle of the parameter range: a range from 0 to 2 evaluates
        // locus(1).
        final Point c = _primitive.locus((range.end() - range.start()) / 2d + range.start());
        // プリミティブの種類を求める。
        final String primitiveName;
        // 直線
        if(_primitive instanceof Line)
        {
            // A closed Line is labelled "P" and an open one "L".
            primitiveName = _primitive.isClosed() ? "P" : "L";
        }
        // 円
        else if(_primitive instanceof Circle)
        {
            primitiveName = "C";
        }
        // 円弧
        else if(_primitive instanceof CircularArc)
        {
            primitiveName = "CA";
        }
        // 楕円
        else if(_primitive instanceof Ellipse)
        {
            primitiveName = "E";
        }
        // 楕円弧
        else if(_primitive instanceof EllipticArc)
        {
            primitiveName = "EA";
        }
        // 閉じたフリーカーブ
        else if(_primitive instanceof ClosedFreeCurve)
        {
            primitiveName = "FC";
        }
        // 開いたフリーカーブ
        else if(_primitive instanceof OpenFreeCurve)
        {
            primitiveName = "FO";
        }
        else
        {
            primitiveName = null;
        }

        // The shadow goes down first so that the foreground text covers it; _g is left with _font
        // and _fgColor set.
        _g.setFont(_font);
        _g.setPaint(_bgColor);
        _g.drawString(primitiveName, (float)c.x() + shadowDistance, (float)c.y() + shadowDistance);
        _g.setPaint(_fgColor);
        _g.drawString(primitiveName, (float)c.x(), (float)c.y());
    }

    /**
     * テキストを描画します
     * @param _g "画像" 描画対象画像
     * @param _text "文字列" 描画テキスト
     * @param _position "描画位置"
     * @param _font "フォント" 描画フォント
     * @param _color "色" テキストの色
     */
    static void drawText(Graphics2D _g, String _text, Point _position, Font _font, Color _color)
    {
        // _g keeps _font and _color after this call.
        _g.setFont(_font);
        _g.setPaint(_color);
        _g.drawString(_text, (float)_position.x(), (float)_position.y());
    }

    /**
     * ガイドラインを表示します
     * @param _g "画像" 描画対象画像
     * @param _primitive "プリミティブ形状"
     * @param _snappingData "スナップターゲットデータ" 描画データ
     * @param _matModelToView "変換行列"
     */
    static void drawGuideline(Graphics2D _g, PrimitiveCurve _primitive, SnappingTargetData _snappingData, TransformMatrix _matModelToView)
    {
        // Only circles, ellipses and their arcs have guide boxes; any other primitive draws
        // nothing.
        if(_primitive instanceof Circle || _primitive instanceof CircularArc)
        {
            // 円盤描画
            drawCircularGuideLine(_g, _snappingData, _matModelToView);
        }
        else if(_primitive instanceof Ellipse || _primitive instanceof EllipticArc)
        {
            // 楕円描画
            drawEllipticGuideLine(_g, _snappingData, _matModelToView);
        }
    }

    /**
     * マルチポイントに内在するファジネスを表示します
     * @param _g "画像" 描画対象画像
     * @param _mp "マルチポイント" 描画対象マルチポイント
     * @param _outlineColor "枠の色" マルチポイントの枠の色
     * @param _fuzzinessColor "ファジーネスの色" 領域の塗りつぶし色
     */
    static void drawMultiPointFuzziness(Graphics2D _g, MultiPoint _mp, Color _outlineColor, Color _fuzzinessColor)
    {
        // Shades the area that lies within every member point's fuzziness radius, which is the
        // intersection of their disks. The area is found by testing integer lattice points around
        // the vertex, then outlined by their convex hull.
        final Point vertex = _mp.getVertex();
        final double fuzziness = vertex.fuzziness();
        final Point[] points = _mp.getMultiPointForArray();
        final double[] radiuses = new double[points.length];
        for(int i=0; i<points.length; ++i)
        {
            radiuses[i] = points[i].fuzziness();
        }

        // 積をとった領域を調べる
        final ArrayList<Point> intersection = new ArrayList<Point>();
        // The scan window is the vertex's fuzziness square rounded outward: a vertex at (10.4, 5)
        // with fuzziness 2 scans x from 8 to 13 and y from 3 to 7.
        final int startX = (int)Math.floor(vertex.x() - fuzziness);
        final int startY = (int)Math.floor(vertex.y() - fuzziness);
        final int endX = (int)Math.ceil(vertex.x() + fuzziness);
        final int endY = (int)Math.ceil(vertex.y() + fuzziness);
        for(int i=startX; i<=endX; ++i)
        {
            for(int j=startY; j<=endY; ++j)
            {
                final Point p = Point.createXYZ(i, j, 0d);

                // A lattice point is kept only if its distance to each member point is no more
                // than that point's own radius.
                boolean inRange = true;
                // すべてのポイントから半径以下におさまっているかを見る
                for(int k=0; k<points.length; ++k)
                {
                    Vector vec = Vector.createSE(points[k], p);
                    if(vec.length() > radiuses[k])
                    {
                        inRange = false;
                    }
                }

                // 範囲の上に乗っていれば登録する
                if(inRange)    intersection.add(p);
            }
        }

        // 積の領域を外枠だけ描く
        if(intersection.size() > 1)
        {
            // A hull needs at least two points, so a region of zero or one lattice points draws
            // nothing.
            final ConvexHull hull = ConvexHull.create(intersection.toArray(new Point[0]), ConvexHull.Dimension.TWO_DIMENSION);

            final ArrayList<Point> outline = new ArrayList<Point>();
            // The hull is iterated as arrays of vertices that share end points; merging them
            // builds one ordered walk around the boundary.
            for(Point[] vertices : hull)
            {
                for(Point vertice : vertices)
                {
                    // A vertex already in the list is moved to the end, so shared hull vertices
                    // appear once in walk order. The first vertex stays in place, so the walk ends
                    // on a copy of it.
                    for(int i=outline.size()-1; i>0; --i)
                    {
                        if(vertice.equals(outline.get(i)))
                        {
                            outline.remove(i);
                            break;
                        }
                    }
                    outline.add(vertice);
                }
            }
            // The closing copy of the first vertex is dropped because closePath rejoins the start.
            outline.remove(outline.size() - 1);

            // The resulting path has no duplicated corners and is closed back to its first vertex.
            final Path2D.Double path = new Path2D.Double();
            path.moveTo(outline.get(0).x(), outline.get(0).y());
            for(int i=1; i<outline.size(); ++i)
            {
                final Point p = outline.get(i);
                path.lineTo(p.x(), p.y());
            }
            path.closePath();

            // The fill is painted after the 3-pixel outline, so it covers the inner half of the
            // stroke, and only the outer half stays in the outline colour.
            _g.setColor(_outlineColor);
            final float outlineWidth = 3f;
            final BasicStroke bs = new BasicStroke(outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
            _g.setStroke(bs);
            _g.draw(path);
            _g.setColor(_fuzzinessColor);

            _g.fill(path);
        }
    }


    /**
     * Returns the smallest integer box that contains all the points: minimums are floored and
     * maximums ceiled, so points on x from -0.3 to 2.6 give x = -1 and width = 4.
     */
    private static Box createUnitGridBox(Point[] _vertices)
    {
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        for(Point vertex : _vertices)
        {
            final double x = vertex.x();
            final double y = vertex.y();
            final double z = vertex.z();

            if(x < minX)    minX = x;
            if(x > maxX)    maxX = x;
            if(y < minY)    minY = y;
            if(y > maxY)    maxY = y;
            if(z < minZ)    minZ = z;
            if(z > maxZ)    maxZ = z;
        }

        minX = Math.floor(minX);
        maxX = Math.ceil(maxX);
        minY = Math.floor(minY);
        maxY = Math.ceil(maxY);
        minZ = Math.floor(minZ);
        maxZ = Math.ceil(maxZ);

        // The extents were already rounded, so the int casts cut off nothing and each size is a
        // whole number of cells.
        return new Box((int)minX, (int)minY, (int)minZ, (int)maxX - (int)minX, (int)maxY - (int)minY, (int)maxZ - (int)minZ);
    }

    /**
     * Draws every integer lattice line of _box along all three axes, each mapped through _grid and
     * then _matModelToView, and draws only the resulting x and y. With depth 0, the z-parallel
     * lines have both ends on the same grid point.
     */
    private static void drawGrid(Graphics2D _g, Box _box, TransformMatrix _grid, TransformMatrix _matModelToView)
    {
        final int startX = _box.x();
        final int startY = _box.y();
        final int startZ = _box.z();
        final int endX = _box.x() + _box.width();
        final int endY = _box.y() + _box.height();
        final int endZ = _box.z() + _box.depth();

        // x軸に平行な線を引く
        for(int j=startY; j<=endY; ++j)
        {
            for(int k=startZ; k<=endZ; ++k)
            {
                // Both ends lie on the box faces, so each line spans the whole box, giving
                // (height+1)·(depth+1) lines parallel to x.
                final Point start = Point.createXYZ(startX, j, k).transform(_grid).transform(_matModelToView);
                final Point end = Point.createXYZ(endX, j, k).transform(_grid).transform(_matModelToView);

                _g.draw(new Line2D.Double(start.x(), start.y(), end.x(), end.y()));
            }
        }

        // y軸に平行な線を引く
        for(int j=startX; j<=endX; ++j)
        {
            for(int k=startZ; k<=endZ; ++k)
            {
                final Point start = Point.createXYZ(j, startY, k).transform(_grid).transform(_matModelToView);
                final Point end = Point.createXYZ(j, endY, k).transform(_grid).transform(_matModelToView);

                _g.draw(new Line2D.Double(start.x(), start.y(), end.x(), end.y()));
            }
        }

        // z軸に平行な線を引く
        for(int j=startX; j<=endX; ++j)
        {
            // The grid is assumed to span (width+1)·(height+1) z-parallel lines.
            for(int k=startY; k<=endY; ++k)
            {
                final Point start = Point.createXYZ(j, k, startZ).transform(_grid).transform(_matModelToView);
                final Point end = Point.createXYZ(j, k, endZ).transform(_grid).transform(_matModelToView);

                _g.draw(new Line2D.Double(start.x(), start.y(), end.x(), end.y()));
            }
        }
    }

    /**
     * Outline version of fillPolygon: it needs at least one vertex and strokes the closed path
     * with the current stroke.
     */
    private static void drawPolygon(Graphics2D _g, Point[] _vertices)
    {
        final Path2D.Double path = new Path2D.Double();
        path.moveTo(_vertices[0].x(), _vertices[0].y());
        for(int i=1; i<_vertices.length; ++i)
        {
            path.lineTo(_vertices[i].x(), _vertices[i].y());
        }
        path.closePath();

        _g.draw(path);
    }

    /**
     * Strokes each small rectangle of the snapping bounding box after converting it to view space;
     * when there is no bounding box, nothing is drawn.
     */
    private static void drawCircularGuideLine(Graphics2D _g, SnappingTargetData _snappingData, TransformMatrix _matModelToView)
    {
        BoundingBox boundingBox = _snappingData.getBoundingBox();
        if(boundingBox != null)
        {
            // 小さなboxの数だけ描画する。
            for(int i=0; i<boundingBox.getSmallRectLength(); i++ )
            {
                // i番目のboxを持ってくる。
                Point[] miniBox = boundingBox.getSmallRectangle(i);
                // boxをviewの座標系に変換する。
                for (int j=0; j<miniBox.length; j++)
                {
                    // Each corner is replaced in the array returned by getSmallRectangle with its
                    // view-space position.
                    miniBox[j] = miniBox[j].transform(_matModelToView);
                }
                // boxを描画する。
                drawPolygon(_g, miniBox);
            }
        }
    }

    /**
     * 楕円の場合の情報を描画する。
     * @param _g 描画対象画像
     * @param _snappingData スナップターゲットデータ
     * @param _matModelToView モデルからビューへの変換行列
     */
    private static void drawEllipticGuideLine( Graphics2D _g, SnappingTargetData _snappingData, TransformMatrix _matModelToView )
    {
        BoundingBox boundingBox = _snappingData.getBoundingBox();
        if(boundingBox != null)
        {
            // 小さなboxの数だけ描画する。
            for(int i=0; i<boundingBox.getSmallRectLength(); i++ )
            {
                // i番目のboxを持ってくる。
                Point[] miniBox = boundingBox.getSmallRectangle(i);
                // boxをviewの座標系に変換する。
                for (int j=0; j<miniBox.length; j++)
                {
                    // The conversion and drawing are the same as in the circular case.
                    miniBox[j] = miniBox[j].transform(_matModelToView);
                }
                // boxを描画する。
                drawPolygon(_g, miniBox);
            }
        }
    }

    /**
     * Holds only static helpers; the constructor throws so that no instance can be made.
     */
    private SKITPanelHelper()
    {
        throw new UnsupportedOperationException("Not create instance.");
    }
}
