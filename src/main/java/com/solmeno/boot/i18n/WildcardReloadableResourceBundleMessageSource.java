package com.solmeno.boot.i18n;

import com.solmeno.boot.exception.SystemRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 支持通配符的多国语资源
 * <p>
 * Every properties file found under the i18n locations, in a jar or a folder, is a bundle named
 * after its file name less the locale suffix from the first underscore: i18n/messages_zh_CN.properties
 * answers for zh_CN, and i18n/messages.properties for any other locale. A file inside a locale
 * folder, such as generated/zh_CN/message.properties, answers for that locale only. A base name
 * without a URL prefix, or with classpath*:, is looked up in every jar and folder that holds it.
 */
public class WildcardReloadableResourceBundleMessageSource extends ReloadableResourceBundleMessageSource {

	private static final String PROPERTIES_SUFFIX = ".properties";

	private static final String CLASSPATH_ALL_URL_PREFIX = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX;

	private final ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

	/**
	 * Bundle name, then locale suffix ("" for the default file), then the file names of getFilename.
	 */
	private final Map<String, Map<String, List<String>>> bundles = new LinkedHashMap<>();

	/**
	 * 添加i18n资源位置: 资源通配符, 或者类路径下的目录名
	 *
	 * @param locations e.g. classpath*:/i18n/**&#47;*.properties or generated
	 */
	public void addI18nLocations(String... locations) {
		for (String location : locations) {
			String pattern = location.endsWith(PROPERTIES_SUFFIX) ? location
					: CLASSPATH_ALL_URL_PREFIX + StringUtils.strip(location, "/") + "/**/*" + PROPERTIES_SUFFIX;
			for (Resource resource : getResources(pattern)) {
				String url = getFilename(resource);
				String folder = StringUtils.substringBeforeLast(url, "/");
				String name = StringUtils.substringAfterLast(url, "/");
				String parent = StringUtils.substringAfterLast(folder, "/");
				if (isLocaleFolder(parent)) {
					register(StringUtils.substringBeforeLast(folder, "/") + "/" + name, parent, url);
				} else {
					register(folder + "/" + StringUtils.substringBefore(name, "_"), StringUtils.substringAfter(name, "_"), url);
				}
			}
		}
	}

	@Override
	public void addBasenames(String... basenames) {
		for (String basename : basenames) {
			if (!basename.startsWith(CLASSPATH_ALL_URL_PREFIX) && basename.contains(":")) {
				continue;
			}
			String path = StringUtils.strip(StringUtils.removeStart(basename, CLASSPATH_ALL_URL_PREFIX), "/");
			String folder = path.contains("/") ? StringUtils.substringBeforeLast(path, "/") + "/" : "";
			String name = StringUtils.substringAfterLast("/" + path, "/");
			bundles.computeIfAbsent(basename, key -> new LinkedHashMap<>());
			for (Resource resource : getResources(CLASSPATH_ALL_URL_PREFIX + path + "*" + PROPERTIES_SUFFIX)) {
				String url = getFilename(resource);
				String rest = StringUtils.substringAfterLast(url, "/" + name);
				if (rest.isEmpty() || rest.startsWith("_")) {
					register(basename, StringUtils.removeStart(rest, "_"), url);
				}
			}
			for (Resource resource : getResources(CLASSPATH_ALL_URL_PREFIX + folder + "*/" + name + PROPERTIES_SUFFIX)) {
				String url = getFilename(resource);
				String parent = StringUtils.substringAfterLast(StringUtils.substringBeforeLast(url, "/"), "/");
				if (isLocaleFolder(parent)) {
					register(basename, parent, url);
				}
			}
		}
		super.addBasenames(basenames);
	}

	/**
	 * The files of a wildcard bundle, in the order of the locale suffixes that Spring computes for
	 * a plain base name: the locale, the fallback locale, then the default file.
	 */
	@Override
	protected List<String> calculateAllFilenames(String basename, Locale locale) {
		Map<String, List<String>> bundle = bundles.get(basename);
		if (bundle == null) {
			return super.calculateAllFilenames(basename, locale);
		}
		List<String> filenames = new ArrayList<>();
		for (String suffix : super.calculateAllFilenames("", locale)) {
			filenames.addAll(bundle.getOrDefault(StringUtils.removeStart(suffix, "_"), Collections.emptyList()));
		}
		return filenames;
	}

	private void register(String bundle, String suffix, String filename) {
		List<String> filenames = bundles.computeIfAbsent(bundle, key -> new LinkedHashMap<>())
				.computeIfAbsent(suffix, key -> new ArrayList<>());
		if (!filenames.contains(filename)) {
			filenames.add(filename);
		}
		super.addBasenames(bundle);
	}

	private static boolean isLocaleFolder(String name) {
		try {
			return LocaleUtils.isAvailableLocale(LocaleUtils.toLocale(name));
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}

	private Resource[] getResources(String pattern) {
		try {
			return resolver.getResources(pattern);
		} catch (IOException ex) {
			throw new SystemRuntimeException("Can't resolve " + pattern, ex);
		}
	}

	/**
	 * The URL of a found file less ".properties", which the parent class loads again by that name.
	 */
	private static String getFilename(Resource resource) {
		try {
			return StringUtils.removeEnd(resource.getURL().toString(), PROPERTIES_SUFFIX);
		} catch (IOException ex) {
			throw new SystemRuntimeException("Can't resolve " + resource, ex);
		}
	}
}
