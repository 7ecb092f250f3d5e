/*
 * Writes strokes to, and reads them back from, a line-based text format. The first line holds the
 * 16 view-to-model matrix entries. Then come the grid's fuzziness, its factor, and a line with the
 * grid's 16 matrix entries. After that comes one block per stroke: a tag line, one "x,y,z,t" line
 * per point, and a closing "n" line. Recording uses one shared static writer: open must be called
 * first, then any number of saveCommand or saveStroke calls, then close. Loading parses the same
 * layout back into a LoadedInfo. outputTgifcmd turns a loaded file into Tgif command lines, and
 * the error variants use a timestamped ".err" file in the same layout.
 */
package jp.garbevo.skit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/** SKITStroke の入出力を行うクラスです。 */
public class StrokeIOUtils {

    /**
     * 座標系をタグとcommandで表したクラスです。
     * DRAWING，MOVEMENT（黒と赤），ESCAPE（command）のいずれかです。
     */
    public static enum EventTag {
        /**
         * The constant names are written as text on each tag line and read back with valueOf.
         * Renaming a constant makes older files unreadable.
         */
        DRAWING, MOVEMENT, ESCAPE;
    }

    /**
     * tag に対応する座標系の列を表すクラスです。
     * これを処理して描画することでディスプレイの再現が可能です。
     */
    public static class SKITStroke {

        /**
         * SKITStroke クラスのインスタンスを生成します。
         * @param _tag 座標系のタグ
         * @param _stroke 座標系の列
         * @return 生成されたインスタンス
         */
        static SKITStroke create(
                final EventTag _tag,
                final Point[] _stroke) {

            // A stroke needs a tag, and its array may not contain a null point. An empty array is
            // accepted, which is how a saved command loads.
            if (_tag == null) {
                throw new IllegalArgumentException("_tag is null");
            }

            if (Arrays.asList(_stroke).indexOf(null) > -1) {
                throw new IllegalArgumentException("_stroke contained in null");
            }

            return new SKITStroke(_tag, _stroke);
        }

        /**
         * 座標系のタグを返します。
         * @return 座標系のタグ
         */
        public EventTag tag() {
            return tag;
        }

        /**
         * 座標系の列を返します。
         * @return 座標系の列
         */
        public Point[] stroke() {
            // The stored array itself is returned, so changes made by a caller show in this
            // stroke.
            return stroke;
        }

        private SKITStroke(final EventTag _tag, final Point[] _stroke) {

            tag = _tag;
            stroke = _stroke;
        }

        private final EventTag tag;
        private final Point[] stroke;
    }

    /**
     * SKITStroke と使用された座標系変換行列，スナップ範囲を保持するクラスです。
     */
    public static class LoadedInfo {

        /**
         * LoadedInfo クラスのインスタンスを生成します。
         * @param _stroke SKITStroke の列
         * @param _mat 座標変換行列 View to Model
         * @param _grid スナップ範囲
         * @return 生成されたインスタンス
         */
        static LoadedInfo create(
                final List<SKITStroke> _stroke,
                final TransformMatrix _mat,
                final GridSpace _grid) {

            // Arrays.asList wraps the given list as a single element, so this check throws only
            // when _stroke itself is null.
            if (Arrays.asList(_stroke).indexOf(null) > -1) {
                throw new IllegalArgumentException("_stroke contained in null");
            }

            if (_mat == null) {
                throw new IllegalArgumentException("_mat is null");
            }

            if (_grid == null) {
                throw new IllegalArgumentException("_grid is null");
            }

            return new LoadedInfo(_stroke, _mat, _grid);
        }

        /**
         * SKITStroke の列を返します。
         * @return SKITStroke の列
         */
        public List<SKITStroke> strokes() {
            // The list built by load is returned as is, not as a copy.
            return stroke;
        }

        /**
         * 座標変換行列 View to Model を返します。
         * @return 座標変換行列
         */
        public TransformMatrix viewToModel() {
            return mat;
        }

        /**
         * スナップ範囲を返します。
         * @return スナップ範囲
         */
        public GridSpace gridSpace() {
            return grid;
        }

        private LoadedInfo(
                final List<SKITStroke> _stroke,
                final TransformMatrix _mat,
                final GridSpace _grid) {

            stroke = _stroke;
            mat = _mat;
            grid = _grid;
        }

        private final List<SKITStroke> stroke;
        private final TransformMatrix mat;
        private final GridSpace grid;
    }

    /**
     * _filename.skitin を save 用に open します。
     * @param _filename 開くファイルのプレフィックス
     * @param _mat 座標変換行列 View to Model
     * @param _grid スナップ範囲
     * @throws java.io.IOException 入出力例外が発生した場合
     */
    public static void open(
            final String _filename,
            final TransformMatrix _mat,
            final GridSpace _grid)
            throws IOException {

        // PrintWriter(String) creates the file or truncates an existing one. The header is written
        // at once, so it always comes before any stroke block.
        m_printWriter = new PrintWriter(_filename + EXTENSION);

        printV2MandGrid(m_printWriter, _mat, _grid);
    }

    /** 出力ストリームを閉じます。 */
    public static void close() {

        // Must follow open. The static writer stays assigned after closing, and writes to a closed
        // PrintWriter fail silently.
        m_printWriter.close();
    }

    /**
     * ディスプレイ描画コマンドの識別子を保存します。
     * @param _tag ディスプレイ描画コマンドを示すタグ
     */
    public static void saveCommand(final EventTag _tag) {

        // A command is saved as a tag followed directly by the terminator, so load reads it back
        // as a SKITStroke with zero points.
        m_printWriter.println(_tag);
        m_printWriter.println("n");
    }

    /**
     * ディスプレイ描画コマンドの座標系列を保存します。
     * @param _tag 座標系を保持するディスプレイ描画コマンドのタグ
     * @param _points 座標系列
     */
    public static void saveStroke(final EventTag _tag, final Point[] _points) {

        m_printWriter.println(_tag);

        for (final Point p : _points) {

            // String concatenation of doubles gives text with no spaces that Double.parseDouble
            // reads back to the same value. This keeps each point a single Scanner token.
            m_printWriter.println(p.x() + "," + p.y() + "," + p.z()
                    + "," + p.time());
        }

        // The lone "n" ends the block. load stops reading points when a token starts with 'n'.
        m_printWriter.println("n");
    }

    /**
     * 保存されたストローク系列を読み込みます。
     * @param _filename 開くファイルのプレフィックス
     * @return ストローク系列及び座標変換行列等の情報群
     * @throws FileNotFoundException ファイルが見つからない場合
     */
    public static LoadedInfo loadStroke(final String _filename)
            throws FileNotFoundException {

        // The caller passes the name without extension, for example "run1", and "run1.skitin" is
        // read.
        return load(_filename + EXTENSION);
    }

    /**
     * TGIF コマンドを出力します。
     * @param _outputFile 出力するファイル名
     * @param _inputFile 入力する skitin ファイル名
     * @throws FileNotFoundException ファイルが見つからない場合
     */
    public static void outputTgifcmd(
            final String _outputFile, final String _inputFile)
            throws FileNotFoundException {

        // The input is loaded first, so a missing or bad input leaves no output file open.
        LoadedInfo load = loadStroke(_inputFile);
        // The output file is created or truncated here, after the input has loaded.
        final PrintWriter pw = new PrintWriter(_outputFile);

        for (final SKITStroke s : load.strokes()) {

            final Point[] p = s.stroke();

            // Strokes with two or fewer points produce no output, so commands, which have zero
            // points, are always skipped.
            if (p.length <= 2) continue;

            // Only x and y are written, and each is truncated toward zero by the int cast: 3.7
            // becomes 3 and -3.7 becomes -3. A three-point stroke gives one create_first_vertex
            // line and two create_next_vertex lines.
            pw.printf("create_first_vertex(%d, %d);\n",
                    (int)p[0].x(), (int)p[0].y());

            for (int i = 1; i < p.length; ++i) {

                pw.printf("create_next_vertex(%d, %d);\n",
                        (int)p[i].x(), (int)p[i].y());
            }

            pw.println("create_poly_obj();");
            pw.println("select_top_obj();");
            pw.printf("set_selected_obj_spline(%s);\n", "straight");

            // DRAWING strokes are coloured black and MOVEMENT strokes red. Any other tag gets no
            // colour line.
            switch (s.tag) {
                case DRAWING:
                    pw.printf("set_selected_obj_color(%s);\n", "black");
                    break;
                case MOVEMENT:
                    pw.printf("set_selected_obj_color(%s);\n", "red");
                    break;
            }
        }

        pw.close();
    }

    /**
     * エラー時のストロークの保存関数です。
     * @param _points ストローク
     * @param _mat 座標変換行列
     * @param _grid スナップングレンジ
     */
    public static void outputErrorStroke(
            final Point[] _points,
            final TransformMatrix _mat,
            final GridSpace _grid) {

        // The timestamp has millisecond resolution, so errors a millisecond apart get their own
        // files.
        final DateFormat format
                = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
        // The name is the current local time in the pattern above, followed by ".err", and the
        // file is written to the working directory.
        final String fileName = format.format(new Date());

        PrintWriter pw;

        try {
            // Written in the same layout as a .skitin file with a single DRAWING block, so
            // loadErrorStroke can read it back.
            pw = new PrintWriter(fileName + ERROR_EXTENSION);

            printV2MandGrid(pw, _mat, _grid);

            pw.println(EventTag.DRAWING);

            for (final Point p : _points) {

                pw.println(p.x() + "," + p.y() + "," + p.z() + "," + p.time());
            }

            pw.println("n");
            pw.close();

        } catch (final FileNotFoundException ex) {
            // The exception is only printed, so the caller is not told that the stroke was not
            // saved.
            System.err.println(ex);
        }
    }

    /**
     * エラーストローク系列を読み込みます。
     * @param _filename 開くファイル名のプレフィックス
     * @return ストローク系列及び座標変換行列等の情報群
     * @throws FileNotFoundException ファイルが見つからない場合
     */
    public static LoadedInfo loadErrorStroke(final String _filename)
            throws FileNotFoundException {

        return load(_filename + ERROR_EXTENSION);
    }

    private static LoadedInfo load(final String _filename)
            throws FileNotFoundException {

        // The Scanner closes the file when loading ends, also on a parse error.
        // Tokens are split on whitespace, which is why each saved line must contain no spaces.
        try (final Scanner sc = new Scanner(new File(_filename))) {

            // The first token is the whole matrix line. split drops the trailing empty string left
            // by the final comma, leaving 16 entries.
            final TransformMatrix mat
                    = createTransformMatrix(sc.next().split(","));

            // The arguments are read left to right, which matches the file order: fuzziness, then
            // factor, then the grid matrix line.
            final GridSpace grid
                    = createGridSpace(
                            Double.parseDouble(sc.next()),
                            Double.parseDouble(sc.next()),
                            sc.next().split(","));

            final List<SKITStroke> stroke = new LinkedList<>();

            // Each pass reads one block: a tag token, then point tokens up to the terminator. A
            // file cut off mid-block makes next throw NoSuchElementException.
            while (sc.hasNext()) {

                final List<Point> points = new LinkedList<>();
                final String str = sc.next();
                String readline = sc.next();

                // Only the first character is tested. A block ends at the first token starting
                // with 'n', and point lines start with a digit or '-'.
                while (readline.charAt(0) != 'n') {

                    final String[] array = readline.split(",");

                    final double x = Double.parseDouble(array[0]);
                    final double y = Double.parseDouble(array[1]);
                    final double z = Double.parseDouble(array[2]);
                    final double t = Double.parseDouble(array[3]);

                    // Each point keeps its saved z and time as well as x and y.
                    points.add(Point.createXYZT(x, y, z, t));

                    readline = sc.next();
                }

                // valueOf throws IllegalArgumentException for a tag line that is not a constant
                // name.
                stroke.add(
                        SKITStroke.create(
                                EventTag.valueOf(str),
                                points.toArray(new Point[points.size()])));
            }

            return LoadedInfo.create(stroke, mat, grid);
        }
    }

    private static void printV2MandGrid(
            final PrintWriter _pw,
            final TransformMatrix _mat,
            final GridSpace _grid) {

        // The matrix is written row by row with a comma after every entry, including the last.
        // createTransformMatrix rebuilds the rows in the same order.
        for (final double[] e : _mat.elements()) {
            for (final double e2 : e) {
                _pw.print(e2 + ",");
            }
        }

        _pw.println();
        // Fuzziness and factor go on separate lines, and load reads them as two tokens in this
        // order.
        _pw.println(_grid.basedFuzziness());
        _pw.println(_grid.factor());

        for (final double[] e : _grid.grid().elements()) {
            for (final double e2 : e) {
                _pw.print(e2 + ",");
            }
        }

        _pw.println();
    }

    private static TransformMatrix createTransformMatrix(final String[] _e) {

        // Entries 0–3 form the first row, 4–7 the second, and so on. Fewer than 16 entries throws
        // ArrayIndexOutOfBoundsException.
        return TransformMatrix.create(
            new double[][] {
                {
                    Double.parseDouble(_e[0]),
                    Double.parseDouble(_e[1]),
                    Double.parseDouble(_e[2]),
                    Double.parseDouble(_e[3])
                },
                {
                    Double.parseDouble(_e[4]),
                    Double.parseDouble(_e[5]),
                    Double.parseDouble(_e[6]),
                    Double.parseDouble(_e[7])
                },
                {
                    Double.parseDouble(_e[8]),
                    Double.parseDouble(_e[9]),
                    Double.parseDouble(_e[10]),
                    Double.parseDouble(_e[11])
                },
                {
                    Double.parseDouble(_e[12]),
                    Double.parseDouble(_e[13]),
                    Double.parseDouble(_e[14]),
                    Double.parseDouble(_e[15])
                }
            });
    }

    private static GridSpace createGridSpace(
            final double _basedFuzziness,
            final double _factor,
            final String[] _e) {

        // GridSpace.create takes the matrix first, while the file stores it after fuzziness and
        // factor.
        return GridSpace.create(
            createTransformMatrix(_e),
            _basedFuzziness,
            _factor);
    }

    private StrokeIOUtils() {
        // Every member is static, so creating an instance, even by reflection, is refused.
        throw new UnsupportedOperationException("Don't create instance.");
    }

    private final static String EXTENSION = ".skitin";
    private final static String ERROR_EXTENSION = ".err";
    /**
     * A single static writer is shared by every caller, so only one recording can be open at a
     * time.
     */
    private static PrintWriter m_printWriter;
}
