/*
 * Holds a fixed table of 26 Sigmoid objects, one per SigmoidType, and builds, copies, combines and
 * prints such tables. Every slot is read and written by its SigmoidType's ordinal, so all methods
 * share one layout of the private array. The factories build a fresh array of new Sigmoid
 * instances and hand it to the private constructor. addition and multiplication route each slot
 * through CalcSigmoid and then back through createSigmoid, so results are new tables and the
 * operands keep their own arrays.
 */
package jp.garbevo.jflib.learning;

import java.util.Arrays;

import jp.garbevo.jflib.ValidateUtils;
import jp.garbevo.jftk.Sigmoid;

/**
 * An instance's array is fully filled from construction, so every later read can call weight() and
 * theta() on any slot.
 */
class FuzzyRules {

    /**
     * Array size for every table; it matches the 26 slots each factory fills, and the ordinals of
     * the SigmoidType constants used here must stay below it or indexing fails.
     */
    static final int NUMBER_OF_SIGMOID = 26;

    /**
     * Builds the starting table by giving each slot a new Sigmoid copied from one of two
     * prototypes, so no two slots share an instance.
     */
    public static FuzzyRules createDefault() {
        // Ts has weight 6.6 and theta -3.3, and Fs has the negated pair, weight -6.6 and theta
        // 3.3; which slot takes which pair is fixed by the assignments below.
        Sigmoid Ts = Sigmoid.create(6.6, -3.3);
        Sigmoid Fs = Sigmoid.create(-6.6, 3.3);

        // A slot left unassigned here would stay null and make later reads of that slot fail, so
        // any new SigmoidType must also get a line in this list.
        Sigmoid[] sigmoidSet = new Sigmoid[NUMBER_OF_SIGMOID];
        sigmoidSet[SigmoidType.P_L.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.P_CL.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.L_L.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.L_CL.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.C_L.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.C_C.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.C_CL.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.CA_L.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.CA_C.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.CA_CL.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.E_L.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.E_C.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.E_E.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.E_CL.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.EA_L.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.EA_C.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.EA_E.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.EA_CL.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.FC_L.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.FC_C.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.FC_E.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.FC_CL.ordinal()] = Sigmoid.create(Ts.weight(), Ts.theta());
        sigmoidSet[SigmoidType.FO_L.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.FO_C.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.FO_E.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());
        sigmoidSet[SigmoidType.FO_CL.ordinal()] = Sigmoid.create(Fs.weight(), Fs.theta());

        return new FuzzyRules(sigmoidSet);
    }

    /**
     * Deep-copies another table: a null argument is rejected by ValidateUtils, and the copy gets
     * new Sigmoid instances, so later setSigmoid calls on either table do not affect the other.
     */
    public static FuzzyRules createFuzzyRules(FuzzyRules _f) {
        ValidateUtils.throwExceptionIfNull(_f, "_f");
        Sigmoid[] sigmoidSet = _f.copySigmoidSet();

        return new FuzzyRules(sigmoidSet);
    }

    /**
     * Builds a table from 26 caller-given sigmoids in the fixed parameter order that addition and
     * multiplication also follow. Each argument must be non-null, since its weight and theta are
     * read to make a new instance, and the stored objects are these new copies, not the arguments.
     */
    public static FuzzyRules createSigmoid(
            Sigmoid _P_L,
            Sigmoid _P_CL,
            Sigmoid _L_L,
            Sigmoid _L_CL,
            Sigmoid _C_L,
            Sigmoid _C_C,
            Sigmoid _C_CL,
            Sigmoid _CA_L,
            Sigmoid _CA_C,
            Sigmoid _CA_CL,
            Sigmoid _E_L,
            Sigmoid _E_C,
            Sigmoid _E_E,
            Sigmoid _E_CL,
            Sigmoid _EA_L,
            Sigmoid _EA_C,
            Sigmoid _EA_E,
            Sigmoid _EA_CL,
            Sigmoid _FC_L,
            Sigmoid _FC_C,
            Sigmoid _FC_E,
            Sigmoid _FC_CL,
            Sigmoid _FO_L,
            Sigmoid _FO_C,
            Sigmoid _FO_E,
            Sigmoid _FO_CL
    ) {

        // Each parameter is written to the slot of the same name, so the parameter order alone
        // does not decide where a value lands.
        Sigmoid[] sigmoidSet = new Sigmoid[NUMBER_OF_SIGMOID];
        sigmoidSet[SigmoidType.P_L.ordinal()] = Sigmoid.create(_P_L.weight(), _P_L.theta());
        sigmoidSet[SigmoidType.P_CL.ordinal()] = Sigmoid.create(_P_CL.weight(), _P_CL.theta());
        sigmoidSet[SigmoidType.L_L.ordinal()] = Sigmoid.create(_L_L.weight(), _L_L.theta());
        sigmoidSet[SigmoidType.L_CL.ordinal()] = Sigmoid.create(_L_CL.weight(), _L_CL.theta());
        sigmoidSet[SigmoidType.C_L.ordinal()] = Sigmoid.create(_C_L.weight(), _C_L.theta());
        sigmoidSet[SigmoidType.C_C.ordinal()] = Sigmoid.create(_C_C.weight(), _C_C.theta());
        sigmoidSet[SigmoidType.C_CL.ordinal()] = Sigmoid.create(_C_CL.weight(), _C_CL.theta());
        sigmoidSet[SigmoidType.CA_L.ordinal()] = Sigmoid.create(_CA_L.weight(), _CA_L.theta());
        sigmoidSet[SigmoidType.CA_C.ordinal()] = Sigmoid.create(_CA_C.weight(), _CA_C.theta());
        sigmoidSet[SigmoidType.CA_CL.ordinal()] = Sigmoid.create(_CA_CL.weight(), _CA_CL.theta());
        sigmoidSet[SigmoidType.E_L.ordinal()] = Sigmoid.create(_E_L.weight(), _E_L.theta());
        sigmoidSet[SigmoidType.E_C.ordinal()] = Sigmoid.create(_E_C.weight(), _E_C.theta());
        sigmoidSet[SigmoidType.E_E.ordinal()] = Sigmoid.create(_E_E.weight(), _E_E.theta());
        sigmoidSet[SigmoidType.E_CL.ordinal()] = Sigmoid.create(_E_CL.weight(), _E_CL.theta());
        sigmoidSet[SigmoidType.EA_L.ordinal()] = Sigmoid.create(_EA_L.weight(), _EA_L.theta());
        sigmoidSet[SigmoidType.EA_C.ordinal()] = Sigmoid.create(_EA_C.weight(), _EA_C.theta());
        sigmoidSet[SigmoidType.EA_E.ordinal()] = Sigmoid.create(_EA_E.weight(), _EA_E.theta());
        sigmoidSet[SigmoidType.EA_CL.ordinal()] = Sigmoid.create(_EA_CL.weight(), _EA_CL.theta());
        sigmoidSet[SigmoidType.FC_L.ordinal()] = Sigmoid.create(_FC_L.weight(), _FC_L.theta());
        sigmoidSet[SigmoidType.FC_C.ordinal()] = Sigmoid.create(_FC_C.weight(), _FC_C.theta());
        sigmoidSet[SigmoidType.FC_E.ordinal()] = Sigmoid.create(_FC_E.weight(), _FC_E.theta());
        sigmoidSet[SigmoidType.FC_CL.ordinal()] = Sigmoid.create(_FC_CL.weight(), _FC_CL.theta());
        sigmoidSet[SigmoidType.FO_L.ordinal()] = Sigmoid.create(_FO_L.weight(), _FO_L.theta());
        sigmoidSet[SigmoidType.FO_C.ordinal()] = Sigmoid.create(_FO_C.weight(), _FO_C.theta());
        sigmoidSet[SigmoidType.FO_E.ordinal()] = Sigmoid.create(_FO_E.weight(), _FO_E.theta());
        sigmoidSet[SigmoidType.FO_CL.ordinal()] = Sigmoid.create(_FO_CL.weight(), _FO_CL.theta());

        // Any slot still null after the assignments makes the factory throw
        // IllegalArgumentException instead of returning a partly filled table.
        int index = Arrays.asList(sigmoidSet).indexOf(null);
        if (index > -1) {
            throw new IllegalArgumentException();
        }

        return new FuzzyRules(sigmoidSet);
    }

    /**
     * Prints 26 lines, each "weight theta", grouped in the same order as createSigmoid's
     * parameters rather than by walking the array. For example, the default table's first line is
     * "6.6 -3.3".
     */
    @Override
    public String toString() {
        String P_L = toStringSigmoid(m_sigmoidSet[SigmoidType.P_L.ordinal()]);
        String P_CL = toStringSigmoid(m_sigmoidSet[SigmoidType.P_CL.ordinal()]);
        String point = P_L + P_CL;

        String L_L = toStringSigmoid(m_sigmoidSet[SigmoidType.L_L.ordinal()]);
        String L_CL = toStringSigmoid(m_sigmoidSet[SigmoidType.L_CL.ordinal()]);
        String line = L_L + L_CL;

        String C_L = toStringSigmoid(m_sigmoidSet[SigmoidType.C_L.ordinal()]);
        String C_C = toStringSigmoid(m_sigmoidSet[SigmoidType.C_C.ordinal()]);
        String C_CL = toStringSigmoid(m_sigmoidSet[SigmoidType.C_CL.ordinal()]);
        String circle = C_L + C_C + C_CL;

        String CA_L = toStringSigmoid(m_sigmoidSet[SigmoidType.CA_L.ordinal()]);
        String CA_C = toStringSigmoid(m_sigmoidSet[SigmoidType.CA_C.ordinal()]);
        String CA_CL = toStringSigmoid(m_sigmoidSet[SigmoidType.CA_CL.ordinal()]);
        String circular = CA_L + CA_C + CA_CL;

        String E_L = toStringSigmoid(m_sigmoidSet[SigmoidType.E_L.ordinal()]);
        String E_C = toStringSigmoid(m_sigmoidSet[SigmoidType.E_C.ordinal()]);
        String E_E = toStringSigmoid(m_sigmoidSet[SigmoidType.E_E.ordinal()]);
        String E_CL = toStringSigmoid(m_sigmoidSet[SigmoidType.E_CL.ordinal()]);
        String ellipse = E_L + E_C + E_E + E_CL;

        String EA_L = toStringSigmoid(m_sigmoidSet[SigmoidType.EA_L.ordinal()]);
        String EA_C = toStringSigmoid(m_sigmoidSet[SigmoidType.EA_C.ordinal()]);
        String EA_E = toStringSigmoid(m_sigmoidSet[SigmoidType.EA_E.ordinal()]);
        String EA_CL = toStringSigmoid(m_sigmoidSet[SigmoidType.EA_CL.ordinal()]);
        String elliptic = EA_L + EA_C + EA_E + EA_CL;

        String FC_L = toStringSigmoid(m_sigmoidSet[SigmoidType.FC_L.ordinal()]);
        String FC_C = toStringSigmoid(m_sigmoidSet[SigmoidType.FC_C.ordinal()]);
        String FC_E = toStringSigmoid(m_sigmoidSet[SigmoidType.FC_E.ordinal()]);
        String FC_CL = toStringSigmoid(m_sigmoidSet[SigmoidType.FC_CL.ordinal()]);
        String closedFreeCurve = FC_L + FC_C + FC_E + FC_CL;

        String FO_L = toStringSigmoid(m_sigmoidSet[SigmoidType.FO_L.ordinal()]);
        String FO_C = toStringSigmoid(m_sigmoidSet[SigmoidType.FO_C.ordinal()]);
        String FO_E = toStringSigmoid(m_sigmoidSet[SigmoidType.FO_E.ordinal()]);
        String FO_CL = toStringSigmoid(m_sigmoidSet[SigmoidType.FO_CL.ordinal()]);
        String openFreeCurve = FO_L + FO_C + FO_E + FO_CL;

        // The group strings are joined without separators, since each line already ends with its
        // own newline.
        return point + line + circle + circular + ellipse + elliptic + closedFreeCurve + openFreeCurve;
    }

    /**
     * Returns the stored instance itself, not a copy, so the caller sees the same object that
     * later copies and arithmetic will read.
     */
    Sigmoid sigmoid(SigmoidType _type) {
        ValidateUtils.throwExceptionIfNull(_type, "_type");

        return m_sigmoidSet[_type.ordinal()];
    }

    /**
     * Replaces one slot with the given object by reference; both arguments are null-checked, so
     * the array never gets a null slot this way.
     */
    void setSigmoid(SigmoidType _type, Sigmoid _s) {
        ValidateUtils.throwExceptionIfNull(_type, "_type");
        ValidateUtils.throwExceptionIfNull(_s, "_s");

        m_sigmoidSet[_type.ordinal()] = _s;
    }

    /**
     * Builds a new array of new Sigmoid instances with the same weight and theta as each slot,
     * walking indices 0 through 25 in ordinal order.
     */
    Sigmoid[] copySigmoidSet() {
        Sigmoid[] sigmoidSet = new Sigmoid[NUMBER_OF_SIGMOID];
        for (int i = 0; i < sigmoidSet.length; i++) {
            Sigmoid sig = m_sigmoidSet[i];
            // Relies on every slot being non-null, which the factories and setSigmoid keep true.
            sigmoidSet[i] = Sigmoid.create(sig.weight(), sig.theta());
        }
        return sigmoidSet;
    }

    /**
     * Combines two tables slot by slot with CalcSigmoid.addition, pairing this table's slot with
     * the same slot of _f, and returns a new table. _f must be non-null because its array is read
     * directly, and neither operand is changed.
     */
    FuzzyRules addition(FuzzyRules _f) {
        return createSigmoid(
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.P_L.ordinal()], _f.m_sigmoidSet[SigmoidType.P_L.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.P_CL.ordinal()], _f.m_sigmoidSet[SigmoidType.P_CL.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.L_L.ordinal()], _f.m_sigmoidSet[SigmoidType.L_L.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.L_CL.ordinal()], _f.m_sigmoidSet[SigmoidType.L_CL.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.C_L.ordinal()], _f.m_sigmoidSet[SigmoidType.C_L.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.C_C.ordinal()], _f.m_sigmoidSet[SigmoidType.C_C.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.C_CL.ordinal()], _f.m_sigmoidSet[SigmoidType.C_CL.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.CA_L.ordinal()], _f.m_sigmoidSet[SigmoidType.CA_L.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.CA_C.ordinal()], _f.m_sigmoidSet[SigmoidType.CA_C.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.CA_CL.ordinal()], _f.m_sigmoidSet[SigmoidType.CA_CL.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.E_L.ordinal()], _f.m_sigmoidSet[SigmoidType.E_L.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.E_C.ordinal()], _f.m_sigmoidSet[SigmoidType.E_C.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.E_E.ordinal()], _f.m_sigmoidSet[SigmoidType.E_E.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.E_CL.ordinal()], _f.m_sigmoidSet[SigmoidType.E_CL.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.EA_L.ordinal()], _f.m_sigmoidSet[SigmoidType.EA_L.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.EA_C.ordinal()], _f.m_sigmoidSet[SigmoidType.EA_C.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.EA_E.ordinal()], _f.m_sigmoidSet[SigmoidType.EA_E.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.EA_CL.ordinal()], _f.m_sigmoidSet[SigmoidType.EA_CL.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.FC_L.ordinal()], _f.m_sigmoidSet[SigmoidType.FC_L.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.FC_C.ordinal()], _f.m_sigmoidSet[SigmoidType.FC_C.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.FC_E.ordinal()], _f.m_sigmoidSet[SigmoidType.FC_E.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.FC_CL.ordinal()], _f.m_sigmoidSet[SigmoidType.FC_CL.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.FO_L.ordinal()], _f.m_sigmoidSet[SigmoidType.FO_L.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.FO_C.ordinal()], _f.m_sigmoidSet[SigmoidType.FO_C.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.FO_E.ordinal()], _f.m_sigmoidSet[SigmoidType.FO_E.ordinal()]),
                CalcSigmoid.addition(m_sigmoidSet[SigmoidType.FO_CL.ordinal()], _f.m_sigmoidSet[SigmoidType.FO_CL.ordinal()])
        );
    }

    /**
     * Scales every slot by the same factor through CalcSigmoid.multiplication and returns a new
     * table, leaving this one unchanged.
     */
    FuzzyRules multiplication(double _d) {
        // The factor is checked by ValidateUtils before any slot is touched, so a rejected value
        // leaves no partly computed result.
        ValidateUtils.throwExceptionIfIncludeInfOrNaN(_d, "_d");

        // The results pass through createSigmoid, which copies them again and throws if any slot
        // comes back null.
        return createSigmoid(
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.P_L.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.P_CL.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.L_L.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.L_CL.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.C_L.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.C_C.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.C_CL.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.CA_L.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.CA_C.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.CA_CL.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.E_L.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.E_C.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.E_E.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.E_CL.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.EA_L.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.EA_C.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.EA_E.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.EA_CL.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.FC_L.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.FC_C.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.FC_E.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.FC_CL.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.FO_L.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.FO_C.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.FO_E.ordinal()]),
                CalcSigmoid.multiplication(_d, m_sigmoidSet[SigmoidType.FO_CL.ordinal()])
        );
    }

    /**
     * Formats one sigmoid as its weight, a space and its theta, ending in a newline that toString
     * uses as the line break.
     */
    private String toStringSigmoid(Sigmoid _target) {
        return _target.weight() + " " + _target.theta() + "\n";
    }

    /**
     * Private, so the array only arrives from the factories, each of which passes a freshly built
     * array that no other table shares. The array is stored without copying.
     */
    private FuzzyRules(Sigmoid[] _s) {
        ValidateUtils.throwExceptionIfNull(_s, "_s");
        m_sigmoidSet = _s;
    }

    /**
     * This initial empty array is replaced in the constructor, because field initializers run
     * before the constructor body; the stored array is always the one the factory passed in.
     */
    private Sigmoid[] m_sigmoidSet = new Sigmoid[NUMBER_OF_SIGMOID];
}
