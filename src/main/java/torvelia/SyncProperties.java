/*
 * Defines ical4j parameter types for the names CHARSET, STATUS, SYNC_DATA1 and SYNC_DATA10, each
 * holding one string, with one factory per type. createProperties registers the four factories in
 * a ParameterFactoryRegistry, so a parser given that registry builds these classes for those
 * parameter names. Each factory ignores the name it is passed and wraps the value.
 */
package torvelia;

import java.net.URISyntaxException;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterFactory;
import net.fortuna.ical4j.model.ParameterFactoryImpl;
import net.fortuna.ical4j.model.ParameterFactoryRegistry;
import net.fortuna.ical4j.util.Strings;

public class SyncProperties {
	
	public static class CharsetProperty extends Parameter{
		
		private static final long serialVersionUID = 1L;
		
		private String value;
		
		public CharsetProperty(String _value){
			super("CHARSET", ParameterFactoryImpl.getInstance());
			// Strings.unquote strips surrounding double quotes, so a quoted "UTF-8" is stored as
			// UTF-8. The other three parameter types keep their value exactly as given.
			value = Strings.unquote(_value);
		}
		
		@Override
		public String getValue() {
			return value;
		}
	}
	
	public static class CharsetPropertyFactory implements ParameterFactory {

		private static final long serialVersionUID = 1L;

		@Override
		public Parameter createParameter(String name, String value) throws URISyntaxException {
			return new CharsetProperty(value);
		}
		
	}
	
	public static class StatusProperty extends Parameter{
		
		private static final long serialVersionUID = 1L;
		
		private String value;
		
		public StatusProperty(String _value){
			super("STATUS",ParameterFactoryImpl.getInstance());
			// Stored as given, with no unquoting, unlike CharsetProperty.
			value = _value;
		}
		
		@Override
		public String getValue() {
			return value;
		}

	}
	
	public static class StatusPropertyFactory implements ParameterFactory {

		private static final long serialVersionUID = 1L;

		@Override
		public Parameter createParameter(String name, String value) throws URISyntaxException {
			return new StatusProperty(value);
		}
		
	}
	
	public static class SyncData1Property extends Parameter{
		
		private static final long serialVersionUID = 1776448112732679844L;
		
		private String value;
		
		public SyncData1Property(String _value){
			super("SYNC_DATA1",ParameterFactoryImpl.getInstance());
			value = _value;
		}
		
		@Override
		public String getValue() {
			return value;
		}

	}
	
	public static class SyncData1PropertyFactory implements ParameterFactory {

		private static final long serialVersionUID = -7451832089704062754L;

		@Override
		public Parameter createParameter(String name, String value) throws URISyntaxException {
			return new SyncData1Property(value);
		}
		
	}
	
	public static class SyncData10Property extends Parameter{
		
		private static final long serialVersionUID = -3447316027516708891L;
		
		private String value;
		
		public SyncData10Property(String _value){
			super("SYNC_DATA10",ParameterFactoryImpl.getInstance());
			value = _value;
		}
		
		@Override
		public String getValue() {
			return value;
		}
	}
	
	public static class SyncData10PropertyFactory implements ParameterFactory {

		private static final long serialVersionUID = -4208027192736480972L;

		@Override
		public Parameter createParameter(String name, String value) throws URISyntaxException {
			return new SyncData10Property(value);
		}
		
	}
	
	public static ParameterFactoryRegistry createProperties() {
		// Builds a new registry on each call, with one factory per parameter name.
		ParameterFactoryRegistry properties = new ParameterFactoryRegistry();
		properties.register("CHARSET", new CharsetPropertyFactory());
		properties.register("STATUS", new StatusPropertyFactory());
		properties.register("SYNC_DATA1", new SyncData1PropertyFactory());
		properties.register("SYNC_DATA10", new SyncData10PropertyFactory());
		return properties;
	}

}
