#!/usr/bin/env python3
# Stand-in for the provider's backend that NativeApi talks to, for running and testing the app on this machine.
import argparse
import base64
import io
import json
import math
import os
import re
import secrets
import struct
import sys
import threading
import time
import zipfile
import zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlencode, urlsplit

ROOT = "/wp-json/nova-vision/v1/"  # the path of NativeApi.API_ROOT
CAT = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalogue.json"), encoding="utf-8"))
LANGS = {"nl": "Nederlands", "en": "Engels", "de": "Duits", "fr": "Frans"}
LIVE_SEG, VOD_SEG, WINDOW = 4, 10, 6
TOKEN_TTL = 6 * 3600
HLS_EXTS = ("m3u8", "remux", "audiofix", "mkv", "avi", "wmv", "flv")
REMUX_EXTS = HLS_EXTS[1:]  # server remux: movies and series start at resume_at
ANCHOR = int(datetime(2024, 1, 1).timestamp())  # local midnight the EPG layout repeats from
BLOCKED = {"status": "blocked", "code": "device_blocked", "message": "TV-toegang is geblokkeerd."}

lock = threading.Lock()
devices = {}  # device id -> {"code", "blocked"}
linked, blocked_codes = set(), set()
tokens = {}  # token -> (code, expires at)
prefs = {}  # code -> (revision, preferences)
subtitle_requests = {}  # (kind, id, track) -> request count
playbacks = {}  # client session id -> {"code", "stream_id", "kind", "seen"}

CHANNELS = {str(c["id"]): c for c in CAT["channels"]}
RADIO = {str(r["id"]): r for r in CAT["radio"]}
MOVIES = {str(m["id"]): m for m in CAT["movies"]}
SERIES = {str(s["id"]): s for s in CAT["series"]}
EPISODES = {}
for _s in CAT["series"]:
    for _n in range(1, _s["seasons"] + 1):
        for _e in range(1, _s["episodes"] + 1):
            EPISODES[str(_s["id"] * 1000 + _n * 100 + _e)] = dict(_s, season=_n, episode=_e)


def b64(text):
    return base64.b64encode(text.encode("utf-8")).decode("ascii")


def png(w, h, hex_colour):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\x00" + bytes.fromhex(hex_colour) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def ts_bytes(packets=LIVE_SEG * 16000 // 188):
    # By default a live segment's worth at 128 kbit/s, the nominal bitrate the player stand-in takes for plain files.
    return (b"\x47\x1f\xff\x10" + b"\xff" * 184) * packets


def mp4_bytes():
    # An ftyp box followed by a free box as filler.
    return struct.pack(">I4s4sI4s4s", 24, b"ftyp", b"isom", 512, b"isom", b"mp41") + struct.pack(">I4s", 4104, b"free") + bytes(4096)


def mp3_bytes(frames):
    # Silent MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz (417 bytes each).
    return (b"\xff\xfb\x90\x64" + bytes(413)) * frames


def apk_bytes():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n")
        z.writestr("AndroidManifest.xml", "stand-in package %s (%d)\n" % (CAT["update"]["version_name"], CAT["update"]["version_code"]))
        z.writestr("classes.dex", b"dex\n035\x00" + bytes(64))
    return buf.getvalue()


APK = apk_bytes()
APK_NAME = "nova-vision-native-%s.apk" % CAT["update"]["version_name"]


def iso(ts):
    return datetime.fromtimestamp(ts, timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def local(ts):
    return datetime.fromtimestamp(ts).strftime("%Y-%m-%d %H:%M:%S")


def schedule(channel, t0, t1):
    """Programmes (title, start, stop) overlapping [t0, t1), the channel's list repeated from ANCHOR."""
    plan = channel["epg"]
    cycle = sum(minutes for _, minutes in plan) * 60
    t, out = ANCHOR + (int(t0) - ANCHOR) // cycle * cycle, []
    for i in range(10 ** 6):
        if t >= t1:
            break
        title, minutes = plan[i % len(plan)]
        if t + minutes * 60 > t0:
            out.append((title, t, t + minutes * 60))
        t += minutes * 60
    return out


def listing(channel, title, start, stop, now):
    days = channel.get("archive", 0)
    return {"title": b64(title), "description": b64("%s op %s." % (title, channel["name"])), "start": local(start),
            "end": local(stop), "start_timestamp": start, "stop_timestamp": stop,
            "has_archive": bool(days) and stop <= now and start >= now - days * 86400}


def img(base, colour, w, h):
    return "%simg/%dx%d/%s.png" % (base, w, h, colour)


def channel_row(c, base):
    return {"stream_id": c["id"], "name": c["name"], "group": c["group"], "country_code": c["country"],
            "channel_number": c["number"], "sort_order": c["number"], "badges": c["badges"],
            "logo": img(base, c["color"], 96, 96), "container_extension": "m3u8", "epg_channel_id": "ch%d" % c["id"],
            "tv_archive": 1 if c.get("archive") else 0, "tv_archive_duration": c.get("archive", 0)}


def radio_row(r, base):
    return {"stream_id": r["id"], "name": r["name"], "group": "Radio", "country_code": r["country"],
            "channel_number": r["number"], "badges": [], "logo": img(base, r["color"], 96, 96),
            "container_extension": "mp3", "direct_stream_url": "%sradio/%d.mp3" % (base, r["id"])}


def media_row(m, kind, base):
    row = {"name": m["name"], "group": CAT["services"][m["service"]], "service": m["service"], "plot": m["plot"],
           "logo": img(base, m["color"], 120, 180)}
    if kind == "movies":
        row.update(stream_id=m["id"], container_extension=m["ext"], duration_secs=m["minutes"] * 60)
    else:
        row.update(series_id=m["id"])
    return row


def episode_row(eid, e, base):
    return {"id": eid, "stream_id": eid, "series_id": e["id"], "name": "Aflevering %d" % e["episode"],
            "season_number": e["season"], "episode_number": e["episode"], "container_extension": e["ext"],
            "duration_secs": e["minutes"] * 60, "plot": "%s, seizoen %d, aflevering %d." % (e["name"], e["season"], e["episode"]),
            "logo": img(base, e["color"], 160, 90)}


def preferences_answer(code):
    revision, stored = prefs.get(code, (0, {}))
    return {"preferences": dict(stored, sync_revision=revision), "sync_enabled": True, "provider_id": CAT["provider_id"]}


class Handler(BaseHTTPRequestHandler):
    server_version = "NovaVisionStandIn/1"

    def log_message(self, fmt, *args):
        pass

    def log_request(self, code="-", size="-"):
        sys.stderr.write("%s %s %s\n" % (self.command, re.sub(r"token=[^&]+", "token=*", self.path), code))

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def send(self, status, body=b"", ctype="application/json; charset=utf-8", headers=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        self.wfile.write(body)

    def json(self, status, value):
        self.send(status, json.dumps(value, ensure_ascii=False).encode("utf-8"))

    def route(self, method):
        url = urlsplit(self.path)
        self.q = {k: v[0] for k, v in parse_qs(url.query).items()}
        size = int(self.headers.get("Content-Length") or 0)
        try:
            self.body = json.loads(self.rfile.read(size).decode("utf-8")) if size else {}
        except ValueError:
            return self.json(400, {"message": "Ongeldige JSON."})
        if not isinstance(self.body, dict):
            return self.json(400, {"message": "Verwacht een JSON-object."})
        self.base = "http://%s%s" % (self.headers.get("Host", "127.0.0.1"), ROOT)
        path = url.path
        if path.startswith("/admin/"):
            rel = path[1:]
        elif path.startswith(ROOT) and not path.startswith(ROOT + "admin/"):
            rel = path[len(ROOT):]
        else:
            return self.json(404, {"message": "Niet gevonden."})
        matches = [(verb, name, auth, m) for verb, pattern, name, auth in ROUTES for m in [re.fullmatch(pattern, rel)] if m]
        for verb, name, auth, match in matches:
            if verb == method:
                if auth and not self.authorise():
                    return
                return getattr(self, name)(*map(unquote, match.groups()))
        self.json(405 if matches else 404, {"message": "Methode niet toegestaan." if matches else "Niet gevonden."})

    def authorise(self):
        # The token comes as "Authorization: Bearer <token>" or, for URLs the player opens itself, as ?token=.
        header = self.headers.get("Authorization", "")
        token = header[7:].strip() if header.startswith("Bearer ") else self.q.get("token", "")
        with lock:
            code, expires = tokens.get(token, (None, 0))
            if code is None or expires < time.time():
                tokens.pop(token, None)
                self.json(401, {"code": "invalid_token", "message": "Sessie is verlopen of ongeldig."})
                return False
            if code in blocked_codes:
                self.json(403, BLOCKED)
                return False
        self.code, self.token = code, token
        return True

    # Devices and sessions

    def register(self):
        device, code = str(self.body.get("device_id", "")).strip(), str(self.body.get("activation_code", "")).strip()
        if not device or not code:
            return self.json(400, {"message": "device_id en activation_code zijn verplicht."})
        with lock:
            record = devices.setdefault(device, {"code": code, "blocked": False})
            record["code"] = code
            if record["blocked"] or code in blocked_codes:
                return self.json(403, BLOCKED)
            status = "active" if code in linked else "pending"
        self.json(201, {"status": status, "device_id": device, "activation_code": code})

    def activation(self, device):
        code = self.q.get("code", "").strip()
        with lock:
            record = devices.get(device)
            if record is None and not code:
                return self.json(404, {"message": "Apparaat is niet geregistreerd."})
            if record is None:
                record = devices[device] = {"code": code, "blocked": False}
            code = code or record["code"]
            if record["blocked"] or code in blocked_codes:
                return self.json(403, BLOCKED)
            self.json(200, {"status": "active" if code in linked and code == record["code"] else "pending", "activation_code": code})

    def session(self):
        code = str(self.body.get("code", "")).strip()
        with lock:
            if code in blocked_codes:
                return self.json(403, {"status": "blocked", "message": BLOCKED["message"]})
            if code not in linked:
                known = any(d["code"] == code for d in devices.values())
                return self.json(404 if not known else 409, {"message": "Deze code is nog niet gekoppeld." if known else "Onbekende activatiecode."})
            token, expires = secrets.token_hex(16), int(time.time()) + TOKEN_TTL
            tokens[token] = (code, expires)
        self.json(200, {"token": token, "expires_at": iso(expires)})

    # Catalogue

    def channels(self):
        self.json(200, {"channels": [channel_row(c, self.base) for c in CAT["channels"]]})

    def radio(self):
        self.json(200, {"channels": [radio_row(r, self.base) for r in CAT["radio"]]})

    def media(self):
        kind = self.q.get("kind")
        if kind not in ("movies", "series"):
            return self.json(400, {"message": "kind moet movies of series zijn."})
        # Streamed row by row without a length; the connection closes at the end.
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.end_headers()
        self.wfile.write(b'{"items":[')
        for index, m in enumerate(CAT[kind]):
            self.wfile.write((b"," if index else b"") + json.dumps(media_row(m, kind, self.base), ensure_ascii=False).encode("utf-8"))
            self.wfile.flush()
        self.wfile.write(b"]}")

    def series(self, sid):
        s = SERIES.get(sid)
        if s is None:
            return self.json(404, {"message": "Serie niet gevonden."})
        episodes = [episode_row(eid, e, self.base) for eid, e in EPISODES.items() if e["id"] == s["id"]]
        self.json(200, {"series": media_row(s, "series", self.base), "seasons": list(range(1, s["seasons"] + 1)), "episodes": episodes})

    # Preferences and settings

    def get_preferences(self):
        with lock:
            self.json(200, preferences_answer(self.code))

    def save_preferences(self):
        incoming = self.body.get("preferences") if isinstance(self.body.get("preferences"), dict) else self.body
        with lock:
            revision = prefs.get(self.code, (0, {}))[0]
            try:
                sent = int(incoming.get("sync_revision") or 0)
            except (TypeError, ValueError):
                sent = 0
            if sent < revision:
                return self.json(409, {"code": "revision_conflict", "sync_revision": revision,
                                       "message": "Voorkeuren zijn elders gewijzigd (revisie %d, verstuurd %d)." % (revision, sent)})
            stored = {k: v for k, v in incoming.items() if k != "sync_revision"}
            prefs[self.code] = (revision + 1, stored)
            self.json(200, preferences_answer(self.code))

    def client_settings(self):
        update = CAT["update"]
        self.json(200, {"player_settings": {"playback": CAT["post_play"]},
                        "native_update": {"version_name": update["version_name"], "version_code": update["version_code"],
                                          "url": self.base + "downloads/" + APK_NAME}})

    # EPG

    def epg_current(self):
        ids = self.body.get("stream_ids")
        if not isinstance(ids, list):
            return self.json(400, {"message": "stream_ids ontbreekt."})
        now, out = int(time.time()), {}
        for sid in ids:
            channel = CHANNELS.get(str(sid))
            if channel:
                title, start, stop = schedule(channel, now, now + 1)[0]
                out[str(sid)] = {"title": b64(title), "start_timestamp": start, "stop_timestamp": stop}
        self.json(200, {"programmes": out})

    def epg(self, sid):
        channel = CHANNELS.get(sid)
        if channel is None:
            return self.json(200 if sid in RADIO else 404, {"epg_listings": []} if sid in RADIO else {"message": "Zender niet gevonden."})
        now, archive = int(time.time()), self.q.get("archive") == "1"
        if self.q.get("guide") == "1":
            # day counts forward from today in the guide and backward in the archive (catch-up).
            try:
                day = max(0, int(self.q.get("day", "0") or 0))
            except ValueError:
                return self.json(400, {"message": "day moet een getal zijn."})
            first = datetime.now().replace(hour=0, minute=0, second=0, microsecond=0) + timedelta(days=-day if archive else day)
            t0, t1 = first.timestamp(), (first + timedelta(days=1)).timestamp()
        else:
            t0, t1 = now - (channel.get("archive", 0) * 86400 if archive else 0), now + 12 * 3600
        items = [listing(channel, t, s, e, now) for t, s, e in schedule(channel, t0, t1)]
        self.json(200, {"epg_listings": items})

    # Playback and subtitles

    def playback(self):
        action, csid = self.body.get("action"), str(self.body.get("client_session_id", ""))
        if action not in ("start", "heartbeat", "stop") or not csid:
            return self.json(400, {"message": "action (heartbeat of stop) en client_session_id zijn verplicht."})
        with lock:
            if action == "stop":
                playbacks.pop(csid, None)
            else:
                playbacks[csid] = {"code": self.code, "stream_id": self.body.get("stream_id"), "kind": self.body.get("kind"), "seen": int(time.time())}
            active = sum(1 for p in playbacks.values() if p["code"] == self.code)
        self.json(200, {"status": "ok", "action": action, "active_sessions": active})

    def find(self, sid, kind):
        """The playable item for an id and kind: (title, seconds or None for live, audio languages, codec)."""
        if kind == "live" and sid in CHANNELS:
            c = CHANNELS[sid]
            return c["name"], None, c.get("audio", ["nl"]), c.get("codec", "mp4a.40.2")
        if kind == "live" and sid in RADIO:
            return RADIO[sid]["name"], None, ["nl"], "mp4a.40.2"
        if kind == "movie" and sid in MOVIES:
            m = MOVIES[sid]
            return m["name"], m["minutes"] * 60, m.get("audio", ["nl"]), "mp4a.40.2"
        if kind == "series" and sid in EPISODES:
            e = EPISODES[sid]
            return e["name"], e["minutes"] * 60, e.get("audio", ["nl"]), "mp4a.40.2"
        if kind == "catchup" and sid in CHANNELS and CHANNELS[sid].get("archive"):
            try:
                start = datetime.strptime(self.q.get("start", ""), "%Y-%m-%d:%H-%M").timestamp()
                minutes = max(1, int(self.q.get("duration", "0")))
            except ValueError:
                return None
            if CHANNELS[sid]["archive"] * 86400 >= time.time() - start > 0:
                return CHANNELS[sid]["name"], minutes * 60, CHANNELS[sid].get("audio", ["nl"]), "mp4a.40.2"
        return None

    def subtitles(self, sid):
        kind = self.q.get("kind", "")
        if kind not in ("movie", "series", "catchup") or self.find(sid, kind) is None:
            return self.json(404, {"message": "Titel niet gevonden.", "tracks": []})
        track = self.q.get("track", "")
        tracks, selected = [], None
        with lock:
            if track in ("nl", "en"):
                key = (kind, sid, track)
                subtitle_requests[key] = subtitle_requests.get(key, 0) + 1
            for tid, label, language, supported in (("nl", "Nederlands", "nl", True), ("en", "Engels", "en", True), ("nl-pgs", "Nederlands (beeld)", "nl", False)):
                ready = subtitle_requests.get((kind, sid, tid), 0) > 1
                url = "%sweb/subtitle-file/%s/%s/%s.vtt?token=%s" % (self.base, kind, quote(sid), tid, self.token) if ready else ""
                entry = {"id": tid, "label": label, "language": language, "url": url, "ready": ready, "supported": supported}
                tracks.append(entry)
                if tid == track:
                    status = "unsupported" if not supported else "ready" if ready else "preparing"
                    message = {"unsupported": "Beeldondertitels worden niet ondersteund.", "preparing": "Ondertitels worden voorbereid...", "ready": ""}[status]
                    selected = {"status": status, "url": url, "track": entry, "message": message}
        if track and selected is None:
            selected = {"status": "missing", "url": "", "track": None, "message": "Deze ondertiteltrack bestaat niet."}
        answer = {"tracks": tracks}
        if selected is not None:
            answer["selected"] = selected
        self.json(200, answer)

    def subtitle_file(self, kind, sid, track):
        if track not in ("nl", "en") or subtitle_requests.get((kind, sid, track), 0) < 2:
            return self.json(404, {"message": "Ondertitels zijn niet klaar."})
        words = "Ondertitel" if track == "nl" else "Subtitle"
        cues = ["WEBVTT", ""]
        for n, start in enumerate([1, 4, 8, 12, 16, 20, 25, 30], 1):
            cues += ["%d" % n, "00:00:%06.3f --> 00:00:%06.3f" % (start, start + 2.5), "%s %d (%s)" % (words, n, sid), ""]
        self.send(200, "\n".join(cues).encode("utf-8"), "text/vtt; charset=utf-8")

    # Streams

    def stream(self, sid):
        kind, ext = self.q.get("kind", ""), self.q.get("ext", "") or "m3u8"
        found = self.find(sid, kind)
        if found is None:
            return self.json(404, {"message": "Deze stream is niet beschikbaar."})
        _, seconds, audio, codec = found
        if ext in HLS_EXTS or ext.startswith("abr"):
            return self.playlist(sid, kind, ext, seconds, audio, codec)
        if sid in RADIO:
            return self.radio_stream(sid)
        headers = {"X-Content-Duration": str(seconds)} if seconds else {}
        body, ctype = (mp4_bytes(), "video/mp4") if ext == "mp4" else (ts_bytes(), "video/mp2t")
        self.send(200, body, ctype, headers)

    def playlist(self, sid, kind, ext, seconds, audio, codec):
        if ext == "audiofix" or ext.startswith("abr"):
            codec = "mp4a.40.2"  # the server transcodes the audio to AAC
        part = self.q.get("part", "")
        here = self.base + "web/stream/" + quote(sid) + "?"
        if not part and (len(audio) > 1 or codec != "mp4a.40.2"):
            height = int(ext[3:]) if ext.startswith("abr") and ext[3:].isdigit() else 2160 if "4K" in CHANNELS.get(sid, {}).get("badges", []) else 1080
            lines = ["#EXTM3U", "#EXT-X-VERSION:4"]
            for index, language in enumerate(audio):
                uri = here + urlencode(dict(self.q, part="audio-" + language))
                lines.append('#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",LANGUAGE="%s",NAME="%s",DEFAULT=%s,AUTOSELECT=YES,URI="%s"'
                             % (language, LANGS.get(language, language), "YES" if index == 0 else "NO", uri))
            lines.append('#EXT-X-STREAM-INF:BANDWIDTH=%d,RESOLUTION=%dx%d,CODECS="avc1.640028,%s",AUDIO="aud"'
                         % (height * 2500, height * 16 // 9, height, codec))
            lines.append(here + urlencode(dict(self.q, part="video")))
            return self.send(200, ("\n".join(lines) + "\n").encode("utf-8"), "application/vnd.apple.mpegurl")
        segment = self.base + "web/segment/%s/%s/%%d.ts?token=%s" % (quote(sid), part or "main", self.token)
        if seconds is None:
            first = int(time.time()) // LIVE_SEG - WINDOW + 1
            lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % LIVE_SEG, "#EXT-X-MEDIA-SEQUENCE:%d" % first]
            for n in range(first, first + WINDOW):
                lines += ["#EXTINF:%d.000," % LIVE_SEG, segment % n]
        else:
            if kind in ("movie", "series") and ext in REMUX_EXTS:
                seconds -= min(seconds - 1, max(0, int(float(self.q.get("resume_at", "0") or 0))))
            lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % VOD_SEG, "#EXT-X-PLAYLIST-TYPE:VOD", "#EXT-X-MEDIA-SEQUENCE:0"]
            for n in range(math.ceil(seconds / VOD_SEG)):
                lines += ["#EXTINF:%d.000," % min(VOD_SEG, seconds - n * VOD_SEG), segment % n]
            lines.append("#EXT-X-ENDLIST")
        self.send(200, ("\n".join(lines) + "\n").encode("utf-8"), "application/vnd.apple.mpegurl")

    def segment(self, sid, part, n):
        self.send(200, ts_bytes(), "video/mp2t")

    # Files without a token: artwork, radio streams, the update package

    def image(self, w, h, colour):
        self.send(200, png(min(int(w), 512), min(int(h), 512), colour), "image/png", {"Cache-Control": "max-age=86400"})

    def radio_stream(self, sid):
        if sid not in RADIO:
            return self.json(404, {"message": "Zender niet gevonden."})
        # Endless and without a length, as internet radio: kept 3 s ahead of 128 kbit/s until the player hangs up.
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.end_headers()
        frame, start, sent = mp3_bytes(1), time.time(), 0
        try:
            while True:
                while sent < (time.time() - start + 3) * 16000:
                    self.wfile.write(frame)
                    sent += len(frame)
                self.wfile.flush()
                time.sleep(0.25)
        except OSError:
            pass

    def download(self, name):
        if name != APK_NAME:
            return self.json(404, {"message": "Bestand niet gevonden."})
        self.send(200, APK, "application/vnd.android.package-archive")

    # Admin calls: only a person or a test makes them

    def admin_activate(self):
        code = str(self.body.get("code", "")).strip()
        if not code:
            return self.json(400, {"message": "code ontbreekt."})
        with lock:
            linked.add(code)
            self.json(200, {"code": code, "status": "linked", "devices": sorted(d for d, r in devices.items() if r["code"] == code)})

    def admin_block(self):
        device, code = str(self.body.get("device_id", "")).strip(), str(self.body.get("code", "")).strip()
        with lock:
            if device:
                if device not in devices:
                    return self.json(404, {"message": "Onbekend apparaat."})
                devices[device]["blocked"] = True
                code = devices[device]["code"]
            if not code:
                return self.json(400, {"message": "device_id of code ontbreekt."})
            blocked_codes.add(code)
            for record in devices.values():
                record["blocked"] = record["blocked"] or record["code"] == code
            self.json(200, {"code": code, "status": "blocked"})

    def admin_state(self):
        now = time.time()
        with lock:
            self.json(200, {
                "devices": {d: {"code": r["code"], "status": "blocked" if r["blocked"] else "active" if r["code"] in linked else "pending"} for d, r in devices.items()},
                "linked_codes": sorted(linked), "blocked_codes": sorted(blocked_codes),
                "sessions": sum(1 for _, expires in tokens.values() if expires > now),
                "preferences": {code: revision for code, (revision, _) in prefs.items()},
                "playback": list(playbacks.values())})


# (method, path below the API root or "admin/...", handler, token required)
ROUTES = [
    ("POST", r"devices/register", "register", False),
    ("GET", r"devices/([^/]+)/activation", "activation", False),
    ("POST", r"web/session", "session", False),
    ("GET", r"web/channels", "channels", True),
    ("GET", r"web/radio", "radio", True),
    ("GET", r"web/media", "media", True),
    ("GET", r"web/series/([^/]+)", "series", True),
    ("GET", r"web/preferences", "get_preferences", True),
    ("POST", r"web/preferences", "save_preferences", True),
    ("GET", r"web/client-settings", "client_settings", True),
    ("POST", r"web/epg-current", "epg_current", True),
    ("GET", r"web/epg/([^/]+)", "epg", True),
    ("POST", r"web/playback", "playback", True),
    ("GET", r"web/subtitles/([^/]+)", "subtitles", True),
    ("GET", r"web/subtitle-file/(\w+)/([^/]+)/([\w-]+)\.vtt", "subtitle_file", True),
    ("GET", r"web/stream/([^/]+)", "stream", True),
    ("GET", r"web/segment/([^/]+)/([\w-]+)/(\d+)\.ts", "segment", True),
    ("GET", r"img/(\d+)x(\d+)/([0-9a-f]{6})\.png", "image", False),
    ("GET", r"radio/([^/]+)\.mp3", "radio_stream", False),
    ("GET", r"downloads/([\w.-]+)", "download", False),
    ("POST", r"admin/activate", "admin_activate", False),
    ("POST", r"admin/block", "admin_block", False),
    ("GET", r"admin/state", "admin_state", False),
]


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the provider's backend.")
    parser.add_argument("--port", type=int, default=0, help="port on 127.0.0.1; 0 picks a free one")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
