package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Node of a parsed XML tree.
 */
public final class XmlNode {
	
	/*
	 * Name of the node
	 */
	private String name = null;
	
	/*
	 * Children of this node
	 */
	private Vector children;
	
	/*
	 * Value of this node, text between tags
	 */
	private String value;

	/*
	 * Attribute of this node
	 */
	private Hashtable attributes;
	
	/*
	 * Parent of the node
	 */
	private XmlNode parent;
	
	/*
	 * Create a node with a null value.
	 */
	public XmlNode() {
	
	}

	
	/**
	 * Constructor
	 * @param name
	 * @param parent
	 */
	public XmlNode( final String name, final XmlNode parent ) {
		// Names are lowercased so getChildrenByName matches regardless of case.
		if ( name != null ) {
			this.name = name.toLowerCase();
		}
		
		this.parent =  parent;
		// Creating a node attaches it to its parent's children at once. trimToSize runs after
		// every add.
		if ( this.parent != null ) {
			final XmlNode p = this.parent;
			if ( p.children == null ) {
				p.children = new Vector();
			}
			this.parent = p;
			p.children.addElement( this );
			p.children.trimToSize();
		}
	}
	
	/**
	 * Gets children count
	 * @return int
	 */
	public final int getChildCount() {
		return children == null ? 0 : children.size();
	}
	
	/**
	 * Gets the child at the given index.
	 * @param i
	 * @return
	 */
	public final XmlNode getChild( int i ) { 
		return children == null ? null : (XmlNode)children.elementAt( i );
	}
	
	/**
	 * Gets a child by id.
	 * @param idValue
	 * @return
	 */
	public final XmlNode findChildById( final String idValue ) {
		// isRoot means no children, so a leaf returns null. The id comparison is case-sensitive
		// and the first match wins.
		if ( isRoot() || idValue == null ) {
			return null;
		}
		XmlNode node = null;
		for ( int i = 0; i < getChildCount(); i++ ) {
			XmlNode child;
			if ( (child = getChild( i )).getAttribute( "id" ) != null
					&& child.getAttribute( "id" ).equals( idValue ) ) {
				node = child;
				break;
			}
		}
		return node;
	}
	
	/**
	 * Gets the children with the given name.
	 * @param nameValue
	 * @return
	 */
	public final XmlNode[] getChildrenByName( String nameValue ) {
		// Returns null, not an empty array, when the name is null or nothing matches.
		if ( nameValue == null ) {
			return null;
		}
		XmlNode[] nodes = null;
		final Vector c = new Vector();
		for ( int i = 0; i < getChildCount(); i++ ) {
			final XmlNode n = getChild( i );
			if ( n.name != null ) {
				if ( n.name.equals( nameValue.toLowerCase() ) ) {
					c.addElement( n );
				}
			}
		}
		if ( c.size() > 0 ) {
			nodes = new XmlNode[c.size()];
			c.copyInto( nodes );
		}
		return nodes;
	}
	
	/**
	 * Gets the parent.
	 * @return
	 */
	public final XmlNode getParent() {
		return parent;
	}
	
	/**
	 * Returns true if the node has no children.
	 * @return boolean
	 */
	public final boolean isRoot() {
		return children == null;
	}
	
	/**
	 * Gets an attribute.
	 * @param key
	 * @return
	 */
	public final String getAttribute( final String key ) {
		if ( key == null || attributes == null ) {
			return null;
		}
		// Keys are lowercased here and in setAttribute, so lookups ignore case. Values keep their
		// case.
		final String k = key.toLowerCase();
		return ( attributes.containsKey( k ) ? (String)attributes.get( k ) : null );
	}
	
	/**
	 * Sets an attribute.
	 * @param key
	 * @param value
	 */
	public final void setAttribute( final String key, final String value ) {
		// A null key or value is ignored. An existing key is overwritten.
		if ( key == null || value == null ) {
			return;
		}
		if ( attributes == null ) {
			attributes = new Hashtable();
		}
		attributes.put( key.toLowerCase(), value );
	}
	
	/**
	 * Gets the name of the XmlNode.
	 * @return
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * Gets the value.
	 * @return
	 */
	public final String getValue() {
		return value;
	}
	
	/**
	 * Sets a value.
	 * @param value
	 */
	public final void setValue( final String value ) {
		this.value =  value;
	}
	
	public final String toString() {
		return "name=" + name + ",value=" + value + ",children=" + getChildCount() + "";
	}
	
}
