package com.soldalio.cipl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * @brief Stand-in for the CIPL engine (tuner, demuxer, renderer, Ginga middleware), which this
 * project does not hold.
 * 
 * It keeps a plain state per session and answers the commands that CiplSession sends from that
 * state, so that the tests and the example run without the engine. It never blocks.
 **/
public class CiplStub extends Cipl {

	/** Media that open takes. */
	private static final List<String> MEDIA = Arrays.asList("video", "audio", "ginga application", "ginga NCL", "ginga NCLua");
	/** Operations that a scan marks running. */
	private static final List<String> SCANS = Arrays.asList("frequency", "region", "file");
	/** Methods that select takes. */
	private static final List<String> METHODS = Arrays.asList("release", "tuner", "dynamic");
	/** Objects that snapshot takes. */
	private static final List<String> OBJECTS = Arrays.asList("surface", "main", "wfd", "dev1", "dev2");
	/** Ranges that getrange knows, as three tab-separated integers. */
	private static final Map<String, String> RANGES = Collections.singletonMap("criteria", "1\t0\t16");
	/** Name of the scan file in a storescan folder. */
	private static final String SCAN_FILE = "scan.txt";

	/**
	 * @brief What the stub keeps for one session.
	 **/
	private static class State {
		 /** Open source, null when none. */
		String m_source;
		 /** Playback: stopped, playing or paused. */
		String m_playback = "stopped";
		 /** Operations running, by id. */
		Set<String> m_running = new HashSet<String>();
		 /** Properties, by name. */
		Map<String, String> m_values = new HashMap<String, String>();
		 /** Services found by the scans. */
		List<String> m_services = new ArrayList<String>();
		 /** Pending events. */
		List<String> m_events = new ArrayList<String>();
		 /** Commands run so far. */
		List<String> m_output = new ArrayList<String>();
		 /** Windows, by display type; "surface" for the render surface. */
		Map<String, Object> m_windows = new HashMap<String, Object>();
	}

	 /** State by session. */
	private Map<String, State> m_states = new HashMap<String, State>();
	 /** Characters escape. */
	private char m_escape;

	/**
	 * @brief Constructor of CiplStub.
	 * 
	 * @param escape [in] Escape character used in the returned values.
	 **/
	public CiplStub(char escape) {
		m_escape = escape;
	}

	@Override
	public String[] execute(String session, String command) {
		State state = state(session);
		String[] w = command.split(" ");
		String[] reply;
		try {
			reply = run(state, command, w);
		} catch (Exception e) {
			// A missing or non-numeric argument, or a rule that does not hold.
			reply = reply(CiplError.CI_EFAIL, "");
		}
		if (!convertReturnToError(reply).failed()) {
			state.m_events.add(w[0]);
			state.m_output.add(command);
		}
		return reply;
	}

	@Override
	public CiplError setWindow(String session, Object window) {
		return window(session, "surface", window);
	}

	@Override
	public CiplError setDisplayWindow(String type, String session, Object window) {
		return type.equals("ginga") ? window(session, type, window) : CiplError.CI_EFAIL;
	}

	/**
	 * @brief Runs one command; every check comes before the state changes.
	 **/
	private String[] run(State s, String command, String[] w) throws Exception {
		switch (w[0]) {
		case "open":
			for (String media : MEDIA) {
				String prefix = "open " + media + " ";
				if (command.startsWith(prefix) && command.length() > prefix.length()) {
					s.m_source = command.substring(prefix.length());
					return ok("");
				}
			}
			break;
		case "close":
			check(s.m_source != null);
			s.m_source = null;
			s.m_playback = "stopped";
			return ok("");
		case "play":
			check(s.m_source != null);
			return playback(s, "playing");
		case "pause":
			check(s.m_playback.equals("playing"));
			return playback(s, "paused");
		case "resume":
			check(s.m_playback.equals("paused"));
			return playback(s, "playing");
		case "stop":
			if (w.length > 1)
				check(s.m_running.remove(w[1]));
			else {
				check(!s.m_playback.equals("stopped"));
				s.m_playback = "stopped";
			}
			return ok("");
		case "start":
			s.m_running.add(w[1]);
			return ok("");
		case "set":
		case "setarray":
			String[] property = command.split(" ", 3);
			s.m_values.put(property[1], property[2]);
			return ok("");
		case "get":
		case "getarray":
			check(s.m_values.containsKey(w[1]));
			return ok(escape(s.m_values.get(w[1])));
		case "adjust":
			s.m_values.put(w[1], String.valueOf(Integer.parseInt(s.m_values.get(w[1])) + Integer.parseInt(w[2])));
			return ok("");
		case "getrange":
			check(RANGES.containsKey(w[1]));
			return ok(RANGES.get(w[1]));
		case "startscan":
		case "startrescan":
			return scan(s, w);
		case "stopscan":
			check(s.m_running.removeAll(SCANS));
			return ok("");
		case "storescan":
			Files.write(scanFile(command), s.m_services);
			return ok("");
		case "restorescan":
			s.m_services = new ArrayList<String>(Files.readAllLines(scanFile(command)));
			return ok("");
		case "show":
			check(w[1].equals("tssi") || w[1].equals("output"));
			List<String> parts = new ArrayList<String>();
			for (String part : w[1].equals("tssi") ? s.m_services : s.m_output)
				parts.add(escape(part));
			return ok(String.join("\t", parts));
		case "wait":
			if (w.length > 2)
				Integer.parseInt(w[2]);
			return s.m_events.remove(w[1]) ? ok("") : reply(CiplError.CI_ETIMEOUT, "");
		case "select":
			check(METHODS.contains(w[1]));
			Integer.parseInt(w[2]);
			return ok("");
		case "snapshot":
			check(s.m_source != null && (w.length < 3 || OBJECTS.contains(w[2])));
			check(ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", new File(w[1])));
			return ok("");
		case "startsignaltest":
			Integer.parseInt(w[1]);
			Integer.parseInt(w[2]);
			s.m_running.add("signaltest");
			return ok("");
		case "stopsignaltest":
			check(s.m_running.remove("signaltest"));
			return ok("");
		}
		return reply(CiplError.CI_EFAIL, "");
	}

	/**
	 * @brief Scan and rescan by frequency, region or the open file; a rescan adds the services not yet found.
	 **/
	private String[] scan(State s, String[] w) {
		List<String> found = new ArrayList<String>();
		String kind = w[1];
		if (kind.equals("region"))
			found.add("region " + Integer.parseInt(w[2]) + " " + Integer.parseInt(w[3]));
		else if (kind.equals("file")) {
			check(s.m_source != null);
			found.add(s.m_source);
		} else {
			int base = Integer.parseInt(w[1]), end = Integer.parseInt(w[2]), interval = Integer.parseInt(w[3]);
			check(interval > 0 && base <= end);
			for (long frequency = base; frequency <= end; frequency += interval)
				found.add(String.valueOf(frequency));
			kind = "frequency";
		}
		if (w[0].equals("startscan"))
			s.m_services.clear();
		for (String service : found)
			if (!s.m_services.contains(service))
				s.m_services.add(service);
		s.m_running.add(kind);
		return ok("");
	}

	/**
	 * @brief Records a non-null window for the session.
	 **/
	private CiplError window(String session, String type, Object window) {
		if (window == null)
			return CiplError.CI_EFAIL;
		state(session).m_windows.put(type, window);
		return CiplError.CI_SUCCESS;
	}

	private State state(String session) {
		if (!m_states.containsKey(session))
			m_states.put(session, new State());
		return m_states.get(session);
	}

	private String[] playback(State s, String playback) {
		s.m_playback = playback;
		return ok("");
	}

	/**
	 * @brief The scan file in the folder that ends the command.
	 **/
	private static Path scanFile(String command) {
		String folder = command.split(" ", 2)[1];
		check(!folder.isEmpty());
		return new File(folder, SCAN_FILE).toPath();
	}

	private static void check(boolean rule) {
		if (!rule)
			throw new IllegalStateException();
	}

	private String escape(String value) {
		StringBuilder result = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == m_escape || c == '\t')
				result.append(m_escape);
			result.append(c);
		}
		return result.toString();
	}

	private static String[] ok(String value) {
		return reply(CiplError.CI_SUCCESS, value);
	}

	private static String[] reply(CiplError error, String value) {
		return new String[] { String.valueOf(error.getCode()), value };
	}
}
