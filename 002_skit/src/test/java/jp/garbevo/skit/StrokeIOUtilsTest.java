/*
 * Round-trips a stroke log through the static StrokeIOUtils calls. The log is opened with a
 * prefix, matrix and grid, gets two strokes with an escape command between them, and is closed. It
 * is then loaded back by the same prefix and every field is compared. The same log is finally
 * turned into tgif commands and the file is compared line by line.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;
import jp.garbevo.skit.StrokeIOUtils.EventTag;
import jp.garbevo.skit.StrokeIOUtils.LoadedInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StrokeIOUtilsTest
{
  /**
   * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the prefix
   * path never clashes between runs.
   */
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  @Test
  public void savedStrokesLoadBackAndBecomeTgifCommands() throws IOException
  {
    String prefix = new File( m_folder.getRoot(), "strokes" ).getPath();
    TransformMatrix mat = TransformMatrix.translation( 1.5, -2.0, 0.0 );
    GridSpace grid = GridSpace.create( TransformMatrix.scaling( 38.0 ), 9.5, 2 );
    // The drawing coordinates 1.5 and 10.9, and the movement's 10.5, are fractional on purpose;
    // they show how the tgif output treats non-integers.
    Point[] drawing = { Point.createXYZT( 1.5, 2, 0, 0.25 ), Point.createXYZT( 10.9, 20, 0, 0.5 ),
      Point.createXYZT( 30, 40, 0, 0.75 ) };
    Point[] movement = { Point.createXYZT( 5, 6, 0, 1 ), Point.createXYZT( 7, 8, 0, 1.25 ), Point.createXYZT( 9, 10.5, 0, 1.5 ) };
    StrokeIOUtils.open( prefix, mat, grid );
    StrokeIOUtils.saveStroke( EventTag.DRAWING, drawing );
    // ESCAPE carries no points and loads back as an empty stroke array.
    StrokeIOUtils.saveCommand( EventTag.ESCAPE );
    StrokeIOUtils.saveStroke( EventTag.MOVEMENT, movement );
    StrokeIOUtils.close();

    LoadedInfo info = StrokeIOUtils.loadStroke( prefix );
    assertEquals( mat, info.viewToModel() );
    assertEquals( grid.grid(), info.gridSpace().grid() );
    // A delta of 0.0 demands exact doubles, so the grid values must be written and read without
    // loss.
    assertEquals( 9.5, info.gridSpace().basedFuzziness(), 0.0 );
    assertEquals( 2.0, info.gridSpace().factor(), 0.0 );
    assertEquals( 3, info.strokes().size() );
    assertEquals( Arrays.asList( EventTag.DRAWING, EventTag.ESCAPE, EventTag.MOVEMENT ),
      Arrays.asList( info.strokes().get( 0 ).tag(), info.strokes().get( 1 ).tag(), info.strokes().get( 2 ).tag() ) );
    assertArrayEquals( drawing, info.strokes().get( 0 ).stroke() );
    assertEquals( 0, info.strokes().get( 1 ).stroke().length );
    assertArrayEquals( movement, info.strokes().get( 2 ).stroke() );

    File tgif = m_folder.newFile( "strokes.cmd" );
    StrokeIOUtils.outputTgifcmd( tgif.getPath(), prefix );
    // Each stroke becomes a polyline of its vertices followed by select, spline and colour
    // commands. Drawing comes out black and movement red, and the escape adds no lines. The
    // coordinates 1.5, 10.9 and 10.5 are cut to 1, 10 and 10.
    List<String> expected = Arrays.asList( "create_first_vertex(1, 2);", "create_next_vertex(10, 20);", "create_next_vertex(30, 40);",
      "create_poly_obj();", "select_top_obj();", "set_selected_obj_spline(straight);", "set_selected_obj_color(black);",
      "create_first_vertex(5, 6);", "create_next_vertex(7, 8);", "create_next_vertex(9, 10);",
      "create_poly_obj();", "select_top_obj();", "set_selected_obj_spline(straight);", "set_selected_obj_color(red);" );
    assertEquals( expected, Files.readAllLines( tgif.toPath() ) );
  }
}
