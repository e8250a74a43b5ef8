package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ConstructedType;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.utils.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The Class MessageImprint represents the ASN.1 type MessageImprint as defined
 * in [RFC 3161].
 * <pre>
 * MessageImprint ::= SEQUENCE {
 *  hashAlgorithm   AlgorithmIdentifier,
 *  hashedMessage   OCTET STRING  }
 * </pre>
 */
public class MessageImprint {

	/** Holds the hash algorithm identifier. */
	private AlgorithmID hashAlgorithm = null;

	/** Holds the hashed message. */
	private byte[] hashedMessage = null;

	/**
	 *  This constructor generates a new instance of this class based on the
	 *  given ASN.1 object.
	 *
	 *  @param messageImprint The ASN.1 object that represents a binary encoded
	 *         Message Imprint.
	 *  @exception CodingException If the ASN.1 object has an illegal form.
	 */
	public MessageImprint(ASN1Object messageImprint) throws CodingException {
		// parse requires exactly two components, so both fields are non-null after it returns.
		parse(messageImprint);
	}

	/**
	 *	This constructor creates a new instance of this class for the given
	 *	hash algorithm identifier and the hashed message.
	 *
	 *	@param hash_algorithm The identifier of the used hash function.
	 *  @param hashed_message The hashed message that should be integrated into
	 *         this Time Stamp Token.
	 *	@exception NullPointerException If the given hash algorithm identifier
	 *         or the hashed message or both arguments are <code>null</code>.
	 */
	public MessageImprint(AlgorithmID hash_algorithm, byte[] hashed_message)
			throws NullPointerException {
		if (hash_algorithm == null) {
			throw new NullPointerException(
					"Argument \"hash_algorithm\" must not be null");
		}
		if (hashed_message == null) {
			throw new NullPointerException(
					"Argument \"hashed_message\" must not be null");
		}

		this.hashAlgorithm = hash_algorithm;
		// The array reference is stored without a copy, so later changes by the caller show up in
		// equals, hashCode and the encoding.
		this.hashedMessage = hashed_message;
	}

	/**
	 *	This method returns a hash of the given data using the given hash
	 *	algorithm.
	 *
	 *	@param toBeHashed The data to be hashed.
	 *	@param hashAlgorithm The hash algorithm that should be used for hashing.
	 *  @exception NoSuchAlgorithmException If the used hash algorithm is
	 *         unknown.
	 *  @exception NullPointerException If one of the given arguments is
	 *         <code>null</code>.
	 */
	public static byte[] calculateHash(byte[] toBeHashed,
			AlgorithmID hashAlgorithm) throws NoSuchAlgorithmException,
			NullPointerException {
		if (toBeHashed == null) {
			throw new NullPointerException(
					"Argument \"toBeHashed\" must not be null");
		}
		if (hashAlgorithm == null) {
			throw new NullPointerException(
					"Argument \"hashAlgorithm\" must not be null");
		}

		// The lookup uses the algorithm's name. It succeeds only if an installed provider
		// registers a MessageDigest under that name; otherwise NoSuchAlgorithmException
		// propagates.
		MessageDigest md = MessageDigest
				.getInstance(hashAlgorithm.getName());
		return md.digest(toBeHashed);
	}

	/**
	 *	This method checks if the given object is equal to this
   *	<code>MessageImprint</code> object.
	 *
	 *	@param compareObj The object to be compared.
	 *  @return <code>true</code> if the given argument is a
	 *          <code>MessageImprint</code> object with the same hash algorithm
	 *          and the same hashed message as this object has. Otherwise
	 *          <code>false</code> is returned.
	 */
	public boolean equals(Object compareObj) {
		if (compareObj == null) {
			return false;
		}
		if (compareObj == this) {
			return true;
		}
		if (!(compareObj instanceof MessageImprint)) {
			return false;
		}

		MessageImprint compareMessageImprint = (MessageImprint) compareObj;
		// Equal imprints need the same algorithm identifier and the same digest bytes. The digests
		// are compared by length first, then byte by byte.
		if (!this.hashAlgorithm.equals(compareMessageImprint.hashAlgorithm)) {
			return false;
		}

		if (!(this.hashedMessage.length == compareMessageImprint.hashedMessage.length)) {
			return false;
		}

		for (int i = 0; i < this.hashedMessage.length; i++) {
			if (this.hashedMessage[i] != compareMessageImprint.hashedMessage[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns a byte representation of this Message Imprint.
	 *
	 * @return A byte array containing a binary encoded ASN.1 representation of
   *         this Message Imprint.
	 */
	public byte[] getEncoded() {
		return DerCoder.encode(toASN1Object());
	}

	/**
	 *	This method returns the used hash algorithm.
	 *
	 *  @return The algorithm identifier of the used HASH function.
	 */
	public AlgorithmID getHashAlgorithm() {
		return hashAlgorithm;
	}

	/**
	 * This method returns the hashed message.
	 *
	 *  @return A byte array containing the hash of the message that should be
	 * 		       integrated into this Time Stamp Token.
	 */
	public byte[] getHashedMessage() {
		return hashedMessage;
	}

	/**
	 *	This method returns a hash code value for this Message Imprint object.
	 *
	 *	@return A hash code value for this object.
	 */
	public int hashCode() {
		// Built from the same two fields that equals compares, so that equal imprints are given
		// the same hash code.
		return hashAlgorithm.hashCode() + Util.calculateHashCode(hashedMessage);
	}

	/**
	 *  This method parses the given ASN.1 Object to create this Message Imprint
	 *  object.
	 *
	 *  @param asn1MessageImprint The ASN.1 object that contains the DER coded
	 *         ASN.1 sequence.
	 *  @exception CodingException if the binary ASN.1 value does not contain a
	 *         valid Message Imprint.
	 */
	private void parse(ASN1Object asn1MessageImprint) throws CodingException {
		// test if the object really is a sequence
		if (!asn1MessageImprint.isA(ASN.SEQUENCE)) {
			throw new CodingException("Parsed MessageImprint is not a SEQUENCE");
		}

		ConstructedType asn1Sequence = (SEQUENCE) asn1MessageImprint;

		// test if there are exactly 2 elements in the sequence
		if (asn1Sequence.countComponents() != 2) {
			throw new CodingException(
					"Wrong number of elements in MessageImprint SEQUENCE. Found "
							+ asn1Sequence.countComponents() + " elements.");
		}

		// get the first element - the hash algorithm
		hashAlgorithm = new AlgorithmID(asn1Sequence.getComponentAt(0));

		// get the second element - the hashed message
		if (asn1Sequence.getComponentAt(1).isA(ASN.OCTET_STRING)) {
			// The byte array returned by getValue is kept as the hashed message.
			hashedMessage = (byte[]) asn1Sequence.getComponentAt(1).getValue();
		} else {
			throw new CodingException(
					"MessageImprint.hashedMessage is not a OCTET_STRING");
		}
	}

	/**
	 *	This method set the used hash algorithm.
	 *
	 *  @param hashAlgorithm The identifier of the algorithm used to hash the
	 *         message.
	 * 	@exception NullPointerException If the given argument is <code>null</code>.
	 */
	public void setHashAlgorithm(AlgorithmID hashAlgorithm)
			throws NullPointerException {
		if (hashAlgorithm == null) {
			throw new NullPointerException(
					"Argument \"hash_algorithm\" must not be null");
		}

		this.hashAlgorithm = hashAlgorithm;
	}

	/**
	 *	This method sets the hashed message.
	 *
	 *  @param hashedMessage A byte[] containing the hash of the message that
	 *    should be integrated into this Time Stamp Token.
	 */
	public void setHashedMessage(byte[] hashedMessage) {
		// The array is stored as given, without a null check or a copy.
		this.hashedMessage = hashedMessage;
	}

	/**
	 *	This method returns an ASN.1 representation of this Message Imprint.
	 *
	 *	@return An ASN.1 representation of this Message Imprint.
	 */
	public ASN1Object toASN1Object() {
		ConstructedType asn1MessageImprint = new SEQUENCE();
		// The order follows the ASN.1 type: the algorithm first, then the digest as an OCTET
		// STRING.
		asn1MessageImprint.addComponent(hashAlgorithm.toASN1Object());
		asn1MessageImprint.addComponent(new OCTET_STRING(hashedMessage));

		return asn1MessageImprint;
	}

	/**
	 *	This method creates a string representing this Message Imprint.
	 *
	 *	@return A string representation of this Message Imprint.
	 */
	public String toString() {
		StringBuffer messageImprintString = new StringBuffer();
		messageImprintString.append("<Message Imprint>\n");
		messageImprintString.append("\tHash Algorithm: "
				+ hashAlgorithm.toString() + "\n");
		messageImprintString.append("\tHashed Message: "
				+ Util.toString(hashedMessage) + "\n");
		messageImprintString.append("</Message Imprint>");

		return messageImprintString.toString();
	}
}
