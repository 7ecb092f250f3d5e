/*
 * Holds a view-to-model mapping matrix, a grid-space matrix and an integer scale factor, which
 * Main passes to XMLServer.receiveInfo and then to SKITPanel. Both matrices can be replaced
 * through setters that reject null.
 */
package jp.garbevo.skit;

import jp.garbevo.jftk.transform.TransformMatrix;

public class ModelSpaceInfo
{
  /**
   * Both matrices start as 4x4 all-zero matrices built from the same array, and the scale factor
   * stays 0 until its setter is called.
   */
  public static ModelSpaceInfo create()
  {
    final int DIMENSION_NUM = 4;

    double elements[][] = new double[DIMENSION_NUM][DIMENSION_NUM];
    for ( int i = 0; i < DIMENSION_NUM; i++ ) {
      for ( int j = 0; j < DIMENSION_NUM; j++ ) {
        elements[i][j] = 0.0;
      }
    }
    TransformMatrix mat = TransformMatrix.create( elements );
    TransformMatrix grid = TransformMatrix.create( elements );

    return new ModelSpaceInfo( mat, grid );
  }

  /**
   * Rejects null for either matrix, whereas the private constructor stores whatever it is given.
   */
  public static ModelSpaceInfo create( TransformMatrix _mat, TransformMatrix _grid )
  {
    if ( _mat == null ) {
      throw new IllegalArgumentException( "_mat is null." );
    }
    if ( _grid == null ) {
      throw new IllegalArgumentException( "_grid is null." );
    }

    return new ModelSpaceInfo( _mat, _grid );
  }

  public TransformMatrix getMappingMatrix()
  {
    return m_mat;
  }

  public TransformMatrix getGridSpaceMatrix()
  {
    return m_grid;
  }

  public int getDerivatinalScaleFactor()
  {
    return m_derivatinalScaleFactor;
  }

  public void setGridSpaceMatrix( TransformMatrix _grid )
  {
    if ( _grid == null ) {
      throw new IllegalArgumentException( "_grid is null." );
    }
    m_grid = _grid;
  }

  public void setDerivatinalScaleFactor( int _derivatinalScaleFactor )
  {
    // Only values of 2 or more are accepted; 1 and below throw.
    if ( _derivatinalScaleFactor <= 1 ) {
      throw new IllegalArgumentException( "_derivatinalScaleFactor less than 1." );
    }
    m_derivatinalScaleFactor = _derivatinalScaleFactor;
  }

  public void setMappingMatrix( TransformMatrix _mat )
  {
    if ( _mat == null ) {
      throw new IllegalArgumentException( "_mat is null." );
    }
    m_mat = _mat;
  }

  private ModelSpaceInfo( TransformMatrix _mat, TransformMatrix _grid )
  {
    m_mat = _mat;
    m_grid = _grid;
  }

  private TransformMatrix m_mat;
  private TransformMatrix m_grid;
  private int m_derivatinalScaleFactor;
}
