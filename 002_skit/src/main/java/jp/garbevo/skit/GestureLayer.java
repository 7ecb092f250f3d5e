/*
 * Shows recognized gestures as animations on a transparent AWT container. When the class is first
 * used, its static fields load 36 SVG symbol documents and 6 command PNG images from the "images/"
 * resource directory. Each file name comes from one of the two per-type lookup switches.
 * addGesture then picks one preloaded symbol and one command image for the gesture's type, wraps
 * them with the gesture's spline curve in a GestureAnimationData and adds that as a child. Every
 * animation of the same type gets the same Document and image objects, and all files are loaded
 * before the first layer can be created.
 */
package jp.garbevo.skit;

import java.awt.Color;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import jp.garbevo.jflib.GestureEvent;
import jp.garbevo.jftk.curve.SplineCurve;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;

/**
 * A layer has no instance fields of its own. Everything it draws comes from the shared static
 * resources and from the child components that addGesture adds.
 */
public class GestureLayer extends Container {
    /**
     * Passed as the frame rate to every GestureAnimationData this class creates. A change affects
     * only animations created after it.
     */
    private static final int GESTURE_ANIMATION_FPS = 5;
    /**
     * Passed unchanged as the gradation argument to GestureAnimationData.create for every gesture.
     */
    private static final int GESTURE_ANIMATION_GRADATION = 3;
    
    /**
     * The only way to build a layer, because the constructor is private. It rejects zero or
     * negative sizes before any component exists: create(0, 480) fails on the width check and
     * create(640, -1) on the height check.
     */
    public static GestureLayer create(int _width, int _height) {
        if (_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }

        if (_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }

        return new GestureLayer(_width, _height);
    }

    /**
     * Parses the symbol for a gesture type with Batik's SAX-based factory, using the XML parser
     * class that XMLResourceDescriptor reports. The file is looked up on the system class loader
     * as "images/" plus the name from getSymbolSVGFileName, so it must be on the application class
     * path. Only IOException is caught: it is logged as SEVERE and null is returned in place of a
     * document.
     */
    public static Document readSVGDocument(GestureEvent.GestureType _type) {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
        Document doc = null;
        try {
            // For F_REVERCE_L this resolves "images/direction1.svg", and createDocument is given
            // the resource URL as a string.
            doc = f.createDocument(ClassLoader.getSystemClassLoader().getResource(IMAGE_DIRECTORY_PATH + getSymbolSVGFileName(_type)).toString());
        } catch (IOException ex) {
            Logger.getLogger(GestureLayer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return doc;
    }

    /**
     * Loads a command PNG the same way as the SVG symbols, through ImageIO and the system class
     * loader. An IOException is logged and null is returned. ImageIO.read also returns null when
     * no installed reader accepts the data.
     */
    private static BufferedImage readGestureCommandImage(GestureEvent.GestureType _type) {
        BufferedImage image = null;

        try {
            image = ImageIO.read(ClassLoader.getSystemClassLoader().getResource(IMAGE_DIRECTORY_PATH + getCommandImageFileName(_type)));
        } catch (IOException ex) {
            Logger.getLogger(GestureLayer.class.getName()).log(Level.SEVERE, null, ex);
        }

        return image;
    }

    /**
     * Maps each gesture type to its symbol file name. The numeric suffixes do not follow the enum
     * order: L_SCRATCH_D gives "scratch8.svg" while L_SCRATCH_DR gives "scratch1.svg", so each
     * case has to be checked on its own. The R_SCRATCH types use the "scratch_rv" set.
     */
    private static String getSymbolSVGFileName(GestureEvent.GestureType _type) {
        String symbolImageFileName;

        switch (_type) {
            case L_SCRATCH_D:
                symbolImageFileName = "scratch8.svg";
                break;
            case L_SCRATCH_DL:
                symbolImageFileName = "scratch7.svg";
                break;
            case L_SCRATCH_DR:
                symbolImageFileName = "scratch1.svg";
                break;
            case L_SCRATCH_L:
                symbolImageFileName = "scratch6.svg";
                break;
            case L_SCRATCH_R:
                symbolImageFileName = "scratch2.svg";
                break;
            case L_SCRATCH_U:
                symbolImageFileName = "scratch4.svg";
                break;
            case L_SCRATCH_UL:
                symbolImageFileName = "scratch5.svg";
                break;
            case L_SCRATCH_UR:
                symbolImageFileName = "scratch3.svg";
                break;
            case R_SCRATCH_D:
                symbolImageFileName = "scratch_rv8.svg";
                break;
            case R_SCRATCH_DL:
                symbolImageFileName = "scratch_rv7.svg";
                break;
            case R_SCRATCH_DR:
                symbolImageFileName = "scratch_rv1.svg";
                break;
            case R_SCRATCH_L:
                symbolImageFileName = "scratch_rv6.svg";
                break;
            case R_SCRATCH_R:
                symbolImageFileName = "scratch_rv2.svg";
                break;
            case R_SCRATCH_U:
                symbolImageFileName = "scratch_rv4.svg";
                break;
            case R_SCRATCH_UL:
                symbolImageFileName = "scratch_rv5.svg";
                break;
            case R_SCRATCH_UR:
                symbolImageFileName = "scratch_rv3.svg";
                break;
            // The F_REVERCE cases use plain "direction" files for D, DL, DR and L, and
            // "direction_rv" files for R, U, UL and UR. The R_REVERCE cases use the opposite file
            // of each pair: F_REVERCE_R gets "direction_rv5.svg" and R_REVERCE_R gets
            // "direction5.svg".
            case F_REVERCE_D:
                symbolImageFileName = "direction3.svg";
                break;
            case F_REVERCE_DL:
                symbolImageFileName = "direction2.svg";
                break;
            case F_REVERCE_DR:
                symbolImageFileName = "direction4.svg";
                break;
            case F_REVERCE_L:
                symbolImageFileName = "direction1.svg";
                break;
            case F_REVERCE_R:
                symbolImageFileName = "direction_rv5.svg";
                break;
            case F_REVERCE_U:
                symbolImageFileName = "direction_rv7.svg";
                break;
            case F_REVERCE_UL:
                symbolImageFileName = "direction_rv8.svg";
                break;
            case F_REVERCE_UR:
                symbolImageFileName = "direction_rv6.svg";
                break;
            case R_REVERCE_D:
                symbolImageFileName = "direction_rv3.svg";
                break;
            case R_REVERCE_DL:
                symbolImageFileName = "direction_rv2.svg";
                break;
            case R_REVERCE_DR:
                symbolImageFileName = "direction_rv4.svg";
                break;
            case R_REVERCE_L:
                symbolImageFileName = "direction_rv1.svg";
                break;
            case R_REVERCE_R:
                symbolImageFileName = "direction5.svg";
                break;
            case R_REVERCE_U:
                symbolImageFileName = "direction7.svg";
                break;
            case R_REVERCE_UL:
                symbolImageFileName = "direction8.svg";
                break;
            case R_REVERCE_UR:
                symbolImageFileName = "direction6.svg";
                break;
            case UNDO:
                symbolImageFileName = "undo.svg";
                break;
            case REDO:
                symbolImageFileName = "redo.svg";
                break;
            case SEPARATE:
                symbolImageFileName = "divide.svg";
                break;
            // Reached for UNKNOWN and for any other type not listed above.
            default:
                symbolImageFileName = "unknown.svg";
                break;
        }

        return symbolImageFileName;
    }

    /**
     * Only five types have their own command image; every other type, UNKNOWN included, maps to
     * "command_unknown.png". The static command fields load each image through one representative
     * type, and addGesture makes the per-type choice. As a result, this method is only ever called
     * with R_SCRATCH_D, R_REVERCE_D, REDO, UNDO, SEPARATE and UNKNOWN.
     */
    private static String getCommandImageFileName(GestureEvent.GestureType _type) {
        String commandImageFileName;

        switch (_type) {
            case R_SCRATCH_D:
                commandImageFileName = "command_delete.png";
                break;
            case R_REVERCE_D:
                commandImageFileName = "command_reverse.png";
                break;
            case UNDO:
                commandImageFileName = "command_undo.png";
                break;
            case REDO:
                commandImageFileName = "command_redo.png";
                break;
            case SEPARATE:
                commandImageFileName = "command_separate.png";
                break;
            default:
                commandImageFileName = "command_unknown.png";
                break;
        }

        return commandImageFileName;
    }

    /**
     * Creates the animation for one recognized gesture, attaches it to this layer and returns it
     * to the caller. For example, an L_SCRATCH_UL gesture gets the document parsed from
     * "images/scratch5.svg" and the image from "images/command_delete.png". A null left by a
     * failed load is passed on to GestureAnimationData.create as is.
     */
    public AnimationData addGesture(GestureEvent _gesture) {
        Document svgDoc;
        BufferedImage command;

        // Switching on an enum throws NullPointerException if type() returns null. All sixteen
        // scratch types share the delete command image and all sixteen reverse types share the
        // reverse image; only the symbol differs by direction.
        switch (_gesture.type()) {
            case L_SCRATCH_D:
                svgDoc = SYMBOL_L_DELETE_D_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case L_SCRATCH_DL:
                svgDoc = SYMBOL_L_DELETE_DL_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case L_SCRATCH_DR:
                svgDoc = SYMBOL_L_DELETE_DR_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case L_SCRATCH_L:
                svgDoc = SYMBOL_L_DELETE_L_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case L_SCRATCH_R:
                svgDoc = SYMBOL_L_DELETE_R_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case L_SCRATCH_U:
                svgDoc = SYMBOL_L_DELETE_U_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case L_SCRATCH_UL:
                svgDoc = SYMBOL_L_DELETE_UL_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case L_SCRATCH_UR:
                svgDoc = SYMBOL_L_DELETE_UR_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case R_SCRATCH_D:
                svgDoc = SYMBOL_R_DELETE_D_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case R_SCRATCH_DL:
                svgDoc = SYMBOL_R_DELETE_DL_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case R_SCRATCH_DR:
                svgDoc = SYMBOL_R_DELETE_DR_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case R_SCRATCH_L:
                svgDoc = SYMBOL_R_DELETE_L_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case R_SCRATCH_R:
                svgDoc = SYMBOL_R_DELETE_R_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case R_SCRATCH_U:
                svgDoc = SYMBOL_R_DELETE_U_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case R_SCRATCH_UL:
                svgDoc = SYMBOL_R_DELETE_UL_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case R_SCRATCH_UR:
                svgDoc = SYMBOL_R_DELETE_UR_SVG_DOCUMENT;
                command = COMMAND_DELETE_IMAGE;
                break;
            case F_REVERCE_D:
                svgDoc = SYMBOL_F_REVERCE_D_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case F_REVERCE_DL:
                svgDoc = SYMBOL_F_REVERCE_DL_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case F_REVERCE_DR:
                svgDoc = SYMBOL_F_REVERCE_DR_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case F_REVERCE_L:
                svgDoc = SYMBOL_F_REVERCE_L_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case F_REVERCE_R:
                svgDoc = SYMBOL_F_REVERCE_R_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case F_REVERCE_U:
                svgDoc = SYMBOL_F_REVERCE_U_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case F_REVERCE_UL:
                svgDoc = SYMBOL_F_REVERCE_UL_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case F_REVERCE_UR:
                svgDoc = SYMBOL_F_REVERCE_UR_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case R_REVERCE_D:
                svgDoc = SYMBOL_R_REVERCE_D_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case R_REVERCE_DL:
                svgDoc = SYMBOL_R_REVERCE_DL_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case R_REVERCE_DR:
                svgDoc = SYMBOL_R_REVERCE_DR_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case R_REVERCE_L:
                svgDoc = SYMBOL_R_REVERCE_L_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case R_REVERCE_R:
                svgDoc = SYMBOL_R_REVERCE_R_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case R_REVERCE_U:
                svgDoc = SYMBOL_R_REVERCE_U_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case R_REVERCE_UL:
                svgDoc = SYMBOL_R_REVERCE_UL_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case R_REVERCE_UR:
                svgDoc = SYMBOL_R_REVERCE_UR_SVG_DOCUMENT;
                command = COMMAND_REVERCE_IMAGE;
                break;
            case UNDO:
                svgDoc = SYMBOL_UNDO_SVG_DOCUMENT;
                command = COMMAND_UNDO_IMAGE;
                break;
            case REDO:
                svgDoc = SYMBOL_REDO_SVG_DOCUMENT;
                command = COMMAND_REDO_IMAGE;
                break;
            case SEPARATE:
                svgDoc = SYMBOL_DIVIDE_SVG_DOCUMENT;
                command = COMMAND_SEPARATE_IMAGE;
                break;
            // Any type without a case, UNKNOWN included, gets the unknown symbol and command image
            // instead of failing.
            default:
                svgDoc = SYMBOL_UNKNOWN_DOCUMENT;
                command = COMMAND_UNKNOWN_IMAGE;
                break;
        }

        SplineCurve fsc = _gesture.fsc();
        
        // Every gesture is built with the same fixed gradation and frame rate constants.
        GestureAnimationData data = GestureAnimationData.create(fsc, svgDoc, command, GESTURE_ANIMATION_GRADATION, GESTURE_ANIMATION_FPS);
        // Adding makes the animation a child component of this container. Nothing in this class
        // removes children, so each call leaves one more component in the layer.
        add(data);
        return data;
    }

    /**
     * A background colour with alpha 0 keeps the layer fully transparent. The size is the one
     * already checked in create.
     */
    private GestureLayer(int _width, int _height) {
        setBackground(new Color(0, 0, 0, 0));
        setSize(_width, _height);
    }

    /**
     * Class loader resource names use "/" on every platform.
     */
    private static final String IMAGE_DIRECTORY_PATH = "images/";

    /**
     * Static fields are initialized in source order on first use of the class, so all the
     * documents below are parsed at that point. Any document that fails to load stays null for the
     * life of the program, because the fields are final.
     */
    private static final Document SYMBOL_L_DELETE_D_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.L_SCRATCH_D);
    private static final Document SYMBOL_L_DELETE_DL_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.L_SCRATCH_DL);
    private static final Document SYMBOL_L_DELETE_DR_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.L_SCRATCH_DR);
    private static final Document SYMBOL_L_DELETE_L_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.L_SCRATCH_L);
    private static final Document SYMBOL_L_DELETE_R_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.L_SCRATCH_R);
    private static final Document SYMBOL_L_DELETE_U_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.L_SCRATCH_U);
    private static final Document SYMBOL_L_DELETE_UL_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.L_SCRATCH_UL);
    private static final Document SYMBOL_L_DELETE_UR_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.L_SCRATCH_UR);
    private static final Document SYMBOL_R_DELETE_D_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_SCRATCH_D);
    private static final Document SYMBOL_R_DELETE_DL_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_SCRATCH_DL);
    private static final Document SYMBOL_R_DELETE_DR_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_SCRATCH_DR);
    private static final Document SYMBOL_R_DELETE_L_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_SCRATCH_L);
    private static final Document SYMBOL_R_DELETE_R_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_SCRATCH_R);
    private static final Document SYMBOL_R_DELETE_U_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_SCRATCH_U);
    private static final Document SYMBOL_R_DELETE_UL_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_SCRATCH_UL);
    private static final Document SYMBOL_R_DELETE_UR_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_SCRATCH_UR);

    private static final Document SYMBOL_F_REVERCE_D_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.F_REVERCE_D);
    private static final Document SYMBOL_F_REVERCE_DL_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.F_REVERCE_DL);
    private static final Document SYMBOL_F_REVERCE_DR_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.F_REVERCE_DR);
    private static final Document SYMBOL_F_REVERCE_L_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.F_REVERCE_L);
    private static final Document SYMBOL_F_REVERCE_R_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.F_REVERCE_R);
    private static final Document SYMBOL_F_REVERCE_U_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.F_REVERCE_U);
    private static final Document SYMBOL_F_REVERCE_UL_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.F_REVERCE_UL);
    private static final Document SYMBOL_F_REVERCE_UR_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.F_REVERCE_UR);
    private static final Document SYMBOL_R_REVERCE_D_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_REVERCE_D);
    private static final Document SYMBOL_R_REVERCE_DL_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_REVERCE_DL);
    private static final Document SYMBOL_R_REVERCE_DR_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_REVERCE_DR);
    private static final Document SYMBOL_R_REVERCE_L_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_REVERCE_L);
    private static final Document SYMBOL_R_REVERCE_R_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_REVERCE_R);
    private static final Document SYMBOL_R_REVERCE_U_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_REVERCE_U);
    private static final Document SYMBOL_R_REVERCE_UL_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_REVERCE_UL);
    private static final Document SYMBOL_R_REVERCE_UR_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.R_REVERCE_UR);

    private static final Document SYMBOL_REDO_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.REDO);
    private static final Document SYMBOL_UNDO_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.UNDO);
    private static final Document SYMBOL_DIVIDE_SVG_DOCUMENT = readSVGDocument(GestureEvent.GestureType.SEPARATE);

    /**
     * Loaded through UNKNOWN so that the default branch of getSymbolSVGFileName picks
     * "unknown.svg". It is the symbol addGesture falls back to for unmatched types.
     */
    private static final Document SYMBOL_UNKNOWN_DOCUMENT = readSVGDocument(GestureEvent.GestureType.UNKNOWN);

    /**
     * Each command image is loaded through one type that getCommandImageFileName maps to the
     * wanted file. For example, R_REVERCE_D selects "command_reverse.png", which then serves all
     * reverse gestures.
     */
    private static final BufferedImage COMMAND_DELETE_IMAGE = readGestureCommandImage(GestureEvent.GestureType.R_SCRATCH_D);
    private static final BufferedImage COMMAND_REVERCE_IMAGE = readGestureCommandImage(GestureEvent.GestureType.R_REVERCE_D);
    private static final BufferedImage COMMAND_REDO_IMAGE = readGestureCommandImage(GestureEvent.GestureType.REDO);
    private static final BufferedImage COMMAND_UNDO_IMAGE = readGestureCommandImage(GestureEvent.GestureType.UNDO);
    private static final BufferedImage COMMAND_SEPARATE_IMAGE = readGestureCommandImage(GestureEvent.GestureType.SEPARATE);

    /**
     * UNKNOWN reaches the default branch, which gives "command_unknown.png".
     */
    private static final BufferedImage COMMAND_UNKNOWN_IMAGE = readGestureCommandImage(GestureEvent.GestureType.UNKNOWN);
}
