/*
 * Turns a drawn stroke into a GestureEvent. recognize passes the sampled points to judgeWord,
 * which fits them into a square pad, packs them as integer stroke data and asks the native Zinnia
 * recognizer, using the model file fixed at construction, for a label string. recognize then maps
 * that label to a GestureEvent.GestureType and wraps it together with the curve it was given. Each
 * recognizer keeps only the model path, so one instance can be reused for many strokes.
 */
package jp.garbevo.jflib;

import java.io.File;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

public class GestureRecognizer {

    /**
     * A null path selects DEFAULT_MODEL_FILE_PATH; the path is not checked here and is first used
     * when judgeWord calls the native recognizer.
     */
    public static GestureRecognizer create(final String _path) {
        final String path = (_path != null) ? _path : DEFAULT_MODEL_FILE_PATH;
        return new GestureRecognizer(path);
    }

    /**
     * _fsc is not inspected, only attached to the returned event. _points must hold at least one
     * point, since judgeWord reads _points[0]. The result is never null: any label outside the
     * table below yields an UNKNOWN event.
     */
    public GestureEvent recognize(
        final SplineCurve _fsc,
        final Point[] _points
    ) {
        final String judged = this.judgeWord(_points);
        final GestureEvent modifyEvent;

        // Each known label maps to exactly one gesture type of matching name, except that "R_S"
        // and "L_S" both map to SEPARATE; matching is case-sensitive, and calling equals on the
        // literal means a null label falls through to UNKNOWN instead of throwing.
        if ("F_RE_U".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.F_REVERCE_U, _fsc);
        } else if ("R_RE_U".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_REVERCE_U, _fsc);
        } else if ("F_RE_R".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.F_REVERCE_R, _fsc);
        } else if ("R_RE_R".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_REVERCE_R, _fsc);
        } else if ("F_RE_L".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.F_REVERCE_L, _fsc);
        } else if ("R_RE_L".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_REVERCE_L, _fsc);
        } else if ("F_RE_D".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.F_REVERCE_D, _fsc);
        } else if ("R_RE_D".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_REVERCE_D, _fsc);
        } else if ("F_RE_UL".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.F_REVERCE_UL, _fsc);
        } else if ("R_RE_UL".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_REVERCE_UL, _fsc);
        } else if ("F_RE_UR".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.F_REVERCE_UR, _fsc);
        } else if ("R_RE_UR".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_REVERCE_UR, _fsc);
        } else if ("F_RE_DL".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.F_REVERCE_DL, _fsc);
        } else if ("R_RE_DL".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_REVERCE_DL, _fsc);
        } else if ("F_RE_DR".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.F_REVERCE_DR, _fsc);
        } else if ("R_RE_DR".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_REVERCE_DR, _fsc);
        } else if ("REDO".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.REDO, _fsc);
        } else if ("UNDO".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.UNDO, _fsc);
        } else if ("R_S".equals(judged) || "L_S".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.SEPARATE, _fsc);
        } else if ("R_SC_R".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_SCRATCH_R, _fsc);
        } else if ("R_SC_DR".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_SCRATCH_DR, _fsc);
        } else if ("R_SC_D".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_SCRATCH_D, _fsc);
        } else if ("R_SC_DL".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_SCRATCH_DL, _fsc);
        } else if ("R_SC_L".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_SCRATCH_L, _fsc);
        } else if ("R_SC_UL".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_SCRATCH_UL, _fsc);
        } else if ("R_SC_U".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_SCRATCH_U, _fsc);
        } else if ("R_SC_UR".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.R_SCRATCH_UR, _fsc);
        } else if ("L_SC_R".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.L_SCRATCH_R, _fsc);
        } else if ("L_SC_DR".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.L_SCRATCH_DR, _fsc);
        } else if ("L_SC_D".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.L_SCRATCH_D, _fsc);
        } else if ("L_SC_DL".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.L_SCRATCH_DL, _fsc);
        } else if ("L_SC_L".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.L_SCRATCH_L, _fsc);
        } else if ("L_SC_UL".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.L_SCRATCH_UL, _fsc);
        } else if ("L_SC_U".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.L_SCRATCH_U, _fsc);
        } else if ("L_SC_UR".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.L_SCRATCH_UR, _fsc);
        } else if ("DOT".equals(judged)) {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.DOT, _fsc);
        } else {
            modifyEvent = GestureEvent.create(GestureEvent.GestureType.UNKNOWN, _fsc);
        }

        return modifyEvent;
    }

    /**
     * Precondition: _points is non-empty, otherwise reading _points[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    private String judgeWord(final Point[] _points) {
        double maxX = _points[0].x();
        double minX = maxX;
        double maxY = _points[0].y();
        double minY = maxY;

        // One pass collects the bounding box of all points, starting from the first point.
        for (int i = 1; i < _points.length; i++) {
            final double x = _points[i].x();
            final double y = _points[i].y();

            maxX = Math.max(x, maxX);
            minX = Math.min(x, minX);
            maxY = Math.max(y, maxY);
            minY = Math.min(y, minY);
        }

        final double width = maxX - minX;
        final double height = maxY - minY;
        // The pad is a square whose side is the longer box dimension, so the stroke keeps its
        // aspect ratio; a single point gives a pad of size 0.
        final double handwritingPadSize = Math.max(width, height);
        double offsetX = minX;
        double offsetY = minY;

        // The shorter dimension is centered inside the square. Example: x in [10,50] and y in
        // [20,40] give width 40, height 20, pad 40, offsetX 10 and offsetY (40+20-40)/2 = 10, so y
        // values land in 10..30 of the 0..40 pad. When width equals height both offsets stay at
        // the box minimum.
        if (width > height) {
            offsetY = (maxY + minY - handwritingPadSize) / 2.0;
        } else if (width < height) {
            offsetX = (maxX + minX - handwritingPadSize) / 2.0;
        }

        // Three ints per point: a stroke index, then x and y relative to the pad origin, each
        // rounded to the nearest integer.
        final int[] strokeData = new int[_points.length * 3];

        for (int i = 0; i < _points.length; i++) {
            // Every point gets stroke index 0, so the whole input is sent as a single stroke.
            strokeData[ i * 3 ] = 0;
            strokeData[ i * 3 + 1 ] = (int) Math.round(_points[i].x() - offsetX);
            strokeData[ i * 3 + 2 ] = (int) Math.round(_points[i].y() - offsetY);
        }

        // Calling Zinnia.create is the first active use of that class here, so it triggers the
        // static block that loads the native library.
        final Zinnia zinnia = Zinnia.create();
        // The rounded pad side is passed as both width and height, matching the square built
        // above.
        final Zinnia.Word result = zinnia.retrunWord(
            (int) Math.round(handwritingPadSize),
            (int) Math.round(handwritingPadSize),
            strokeData,
            m_modelFilePath
        );

        // A null result from the native call becomes an IllegalStateException, which propagates
        // out of recognize.
        if (result == null) {
            throw new IllegalStateException();
        }

        return result.value();
    }

    private GestureRecognizer(final String _modelFilePath) {
        m_modelFilePath = _modelFilePath;
    }

    /**
     * Default model location under the user's home directory, built with the platform separator,
     * e.g. .garbevo/etc/gesture/gesture.model inside the home folder.
     */
    private static final String DEFAULT_MODEL_FILE_PATH
               = System.getProperty("user.home") + File.separator + ".garbevo" + File.separator + "etc" +
               File.separator + "gesture" + File.separator + "gesture.model";

    private final String m_modelFilePath;
}
