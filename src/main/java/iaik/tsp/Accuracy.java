package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * The class Accuracy represents the ASN.1 type Accuracy as defined
 * in [RFC 3161].
 * <pre>
 * Accuracy ::= SEQUENCE {
 *  seconds         INTEGER              OPTIONAL,
 *  millis    [0]   INTEGER  (1..999)    OPTIONAL,
 *  micros    [1]   INTEGER  (1..999)    OPTIONAL  }
 * </pre>
 */
public class Accuracy {

	/** Holds the second accuracy - Default = 0. */
	private int seconds = 0;

	/** Holds the milliseconds accuracy - Default = 0. */
	private int millis = 0;

	/** Holds the microseconds accuracy - Default = 0. */
	private int micros = 0;

	/**
	 * This constructor generates a new empty instance of this class.
	 */
	public Accuracy() {
	}

	/**
	 * This constructor takes an ASN.1 object that represents an ASN.1 sequence
	 * and parses the binary representation to create a new instance of this
	 * class.
	 * 
	 * @param asn1Accuracy
	 *            The ASN.1 object that represents the ASN.1 sequence that
	 *            represents the Accuracy of the Time Stamp Token.
	 * @exception CodingException
	 *                If the ASN.1 object has an illegal format.
	 */
	public Accuracy(ASN1Object asn1Accuracy) throws CodingException {
		// A component that is absent from the encoding leaves its field at the default of 0, which
		// the getters report as "not set".
		parse(asn1Accuracy);
	}

	/**
	 * This method checks if the given micros are inside the valid range.
	 * 
	 * @param micros
	 *            The number of microseconds to check.
	 * @exception IllegalArgumentException
	 *                If micros are not in the range from 1 to 999.
	 */
	protected void checkRangeOfMicros(int micros)
			throws IllegalArgumentException {
		// 0 is rejected because toASN1Object takes 0 to mean "omit this field", so a stored 0
		// could never be encoded.
		if (micros < 1 || micros > 999) {
			throw new IllegalArgumentException("Micros 1..999");
		}
	}

	/**
	 * This method checks if the given millis are inside the valid range.
	 * 
	 * @param millis
	 *            The number of milliseconds to check.
	 * @exception IllegalArgumentException
	 *                If millis are not in the range from 1 to 999.
	 */
	protected void checkRangeOfMillis(int millis)
			throws IllegalArgumentException {
		if (millis < 1 || millis > 999) {
			throw new IllegalArgumentException("Millis 1..999");
		}
	}

	/**
	 * This method checks if the given seconds are inside the valid range.
	 * 
	 * @param seconds
	 *            The number of seconds to check.
	 * @exception IllegalArgumentException
	 *                If seconds is less then 0.
	 */
	protected void checkRangeOfSeconds(int seconds)
			throws IllegalArgumentException {
		// Unlike millis and micros, 0 is valid here because seconds is always written by
		// toASN1Object.
		if (seconds < 0) {
			throw new IllegalArgumentException("Seconds >= 0");
		}
	}

	/**
	 * This method returns the DER encoded value of this Accuracy.
	 * 
	 * @return The binary encoded ASN.1 value of this Accuracy.
	 */
	public byte[] getEncoded() {
		return DerCoder.encode(toASN1Object());
	}

	/**
	 * This method returns the microsecond accuracy.
	 * 
	 * @return The microsecond accuracy. The number of microseconds is between 1
	 *         and 999, or 0 if not set.
	 */
	public int getMicros() {
		return micros;
	}

	/**
	 * This method returns the millisecond accuracy.
	 * 
	 * @return The millisecond accuracy. The number of milliseconds is between 1
	 *         and 999, or 0 if not set.
	 */
	public int getMillis() {
		return millis;
	}

	/**
	 * This method returns the seconds part of the accuracy.
	 * 
	 * @return The accuracy in seconds. The number of seconds is not negative.
	 */
	public int getSeconds() {
		return seconds;
	}

	/**
	 * This method parses the given ASN.1 sequence to create a new instance of
	 * this class.
	 * 
	 * @param asn1Accuracy
	 *            The ASN.1 Object representing a binary encoded ASN.1 sequence.
	 * @exception CodingException
	 *                If the ASN.1 sequence has an illegal format.
	 */
	private void parse(ASN1Object asn1Accuracy) throws CodingException {
		// test if the object really is a sequence
		if (!asn1Accuracy.isA(ASN.SEQUENCE)) {
			throw new CodingException("No Accuracy!");
		}

		ConstructedType asn1Sequence = (SEQUENCE) asn1Accuracy;

		int componentCount = asn1Sequence.countComponents();
		// test if there are at least 0 elements in the sequence
		if (componentCount < 0) {
			throw new CodingException("Too few elements.");
		}

		// test if there are no more than 3 elements in the sequence
		if (componentCount > 3) {
			throw new CodingException("Too many elements.");
		}

		// index is the position of the next unread component; an optional field moves it only when
		// the field is present. An empty sequence returns here with all three values at 0.
		int index = 0;
		if (index == componentCount) {
			return;
		}
		// get the first element - seconds
		if (asn1Sequence.getComponentAt(index).isA(ASN.INTEGER)) {
			// intValue keeps only the low-order 32 bits of the decoded number; the range check
			// below runs on that int.
			int value = (((BigInteger) ((INTEGER) asn1Sequence
					.getComponentAt(index)).getValue()).intValue());
			try {
				checkRangeOfSeconds(value);
			} catch (IllegalArgumentException ex) {
				// Range errors become CodingException so the parsing constructor reports one
				// exception type.
				throw new CodingException("Wrong seconds format");
			}
			seconds = value;
			index++;

			if (index == componentCount) {
				return;
			}
		}

		// get the second element - millis
		ASN1Object sequenceElement = asn1Sequence.getComponentAt(index);
		// A component that is not context-specific falls through to the micros step with index
		// unchanged.
		if (sequenceElement.isA(ASN.CON_SPEC)) {
			CON_SPEC millisContainer = (CON_SPEC) sequenceElement;
			if (millisContainer.isImplicitlyTagged()) {
				// An implicitly tagged value carries no INTEGER tag of its own, so the type is
				// forced before getValue is cast to INTEGER below.
				millisContainer.forceImplicitlyTagged(ASN.INTEGER);
			}

			// Tag 0 marks millis. Any other tag leaves index unchanged, so the same component is
			// tried again as micros.
			if (millisContainer.getAsnType().getTag() == 0) {
				int value = ((BigInteger) ((INTEGER) millisContainer.getValue())
						.getValue()).intValue();
				try {
					checkRangeOfMillis(value);
				} catch (IllegalArgumentException ex) {
					throw new CodingException("Wrong millis format");
				}
				millis = value;
				index++;

				if (index == componentCount) {
					return;
				}
			}
		}

		// get the third element - micros
		sequenceElement = asn1Sequence.getComponentAt(index);
		if (sequenceElement.isA(ASN.CON_SPEC)) {
			CON_SPEC microsContainer = (CON_SPEC) sequenceElement;
			if (microsContainer.isImplicitlyTagged()) {
				microsContainer.forceImplicitlyTagged(ASN.INTEGER);
			}

			int asn1Tag = microsContainer.getAsnType().getTag();
			// Only tag 1 can follow here, because millis, if present, has already been consumed.
			if (asn1Tag != 1) {
				throw new CodingException("Wrong millis tag " + asn1Tag);
			}
			int value = ((BigInteger) ((INTEGER) microsContainer.getValue())
					.getValue()).intValue();
			try {
				checkRangeOfMillis(value);
			} catch (IllegalArgumentException ex) {
				throw new CodingException("Wrong micros format");
			}
			micros = value;
			index++;
		}

		// Leftover components were not recognised, for example a [0] placed after a [1] or a
		// second INTEGER, so the whole encoding is rejected.
		if (!(index == componentCount)) {
			throw new CodingException("No Accuracy!");
		}
	}

	/**
	 * This method sets the microsecond accuracy.
	 * 
	 * @param micros
	 *            The accuracy as number of microseconds. The micros must be
	 *            between 1 and 999.
	 * @exception IllegalArgumentException
	 *                If micros are not in the range from 1 to 999.
	 */
	public void setMicros(int micros) throws IllegalArgumentException {
		// check first if micros are inside the valid range
		this.checkRangeOfMicros(micros);
		this.micros = micros;
	}

	/**
	 * This method sets the millisecond accuracy.
	 * 
	 * @param millis
	 *            The accuracy as number of milliseconds. The number must be
	 *            between 1 and 999.
	 * @exception IllegalArgumentException
	 *                If millis are not in the range from 1 to 999.
	 */
	public void setMillis(int millis) throws IllegalArgumentException {
		// check first if millis are inside the valid range
		this.checkRangeOfMillis(millis);
		this.millis = millis;
	}

	/**
	 * This method sets the accuracy in seconds.
	 * 
	 * @param seconds
	 *            The number of seconds. The seconds must not be negative.
	 * @exception IllegalArgumentException
	 *                If seconds is less than 0.
	 */
	public void setSeconds(int seconds) throws IllegalArgumentException {
		// check first if second are inside the valid range
		this.checkRangeOfSeconds(seconds);
		this.seconds = seconds;
	}

	/**
	 * This method returns an ASN.1 representation of this Accuracy.
	 * 
	 * @return The ASN.1 representation of this Accuracy.
	 */
	public ASN1Object toASN1Object() {
		// seconds is always written, so an empty Accuracy encodes as a SEQUENCE holding INTEGER 0
		// rather than an empty SEQUENCE.
		ConstructedType asn1Accuracy = new SEQUENCE();
		asn1Accuracy.addComponent(new INTEGER(seconds));

		// 0 means "not set" and is omitted. Writing [0] before [1] keeps the order that parse
		// expects.
		if (millis > 0) {
			asn1Accuracy.addComponent(new CON_SPEC(0, new INTEGER(millis), true));
		}

		if (micros > 0) {
			asn1Accuracy.addComponent(new CON_SPEC(1, new INTEGER(micros), true));
		}
		return asn1Accuracy;
	}

	/**
	 * This method returns a string representing this Accuracy.
	 * 
	 * @return This Accuracy as a string.
	 */
	public String toString() {
		StringBuffer accuracyString = new StringBuffer();
		accuracyString.append("<Accuracy>\n");
		accuracyString.append("\tSeconds: " + seconds + "\n");
		accuracyString.append("\tMillis: " + millis + "\n");
		accuracyString.append("\tMicros: " + micros + "\n");
		accuracyString.append("</Accuracy>");
		return accuracyString.toString();
	}
}
