package jp.garbevo.skit;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/** SKIT のデータをモデルに書き込むためのインターフェースです。 */
public interface WriteOnlySKITModel {

    /**
     * ビューからモデル空間への座標変換行列を設定します。
     *
     * @param _viewToModel ビューからモデル空間への座標変換行列
     */
    public void setViewToModel(final TransformMatrix _viewToModel);

    /**
     * モデル空間でのスナッピンググリッドを設定します。
     *
     * @param _gridSpace 図形が存在するモデル空間でのグリッド
     */
    public void setGridSpace(final GridSpace _gridSpace);

    /**
     * _featurePoints を特徴点列として設定します。
     * @param _featurePoints 特徴点列
     */
    public void setFeaturePoints(final Point[] _featurePoints);

    /**
     * _first ～ _second のインデックスの点を注目点として設定します。
     * 引数は特徴点列のサイズを超えないものを期待します。
     * @param _first 開始インデックス
     * @param _second 終了インデックス
     */
    public void setRegardPointIndexes(
            final int _first,
            final int _second);

    /** 特徴点列をリセットします。 */
    public void resetFeaturePoints();
}
